/*
 * Empty interface that only nests an empty Handler interface.
 */
package dispatch

interface Dispatcher {
    interface Handler
}
