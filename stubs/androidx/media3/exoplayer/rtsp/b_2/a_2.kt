// Stand-in for a media engine marker interface of its streaming reader.
package androidx.media3.exoplayer.rtsp.b_2

interface a_2
