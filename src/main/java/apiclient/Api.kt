/*
 * Empty interface whose nested Client interface ServiceClient implements.
 */
package apiclient

interface Api {
    interface Client
}
