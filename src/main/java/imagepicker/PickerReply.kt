package imagepicker

import messaging.Reply

/** Answers one pick: the picked paths at index 0 of [list], or the error. */
class PickerReply(private val list: ArrayList<Any?>, private val reply: Reply) {
    fun success(paths: List<String>) {
        list.add(0, paths)
        reply.reply(list)
    }

    fun error(error: PickerMessages.PickerError) = reply.reply(PickerMessages.wrapError(error))
}
