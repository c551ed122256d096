/*
 * Declares only an empty Hook interface nested in Host.
 */
package support

interface Host {
    interface Hook
}
