/*
 * An Api.Client that only holds the ServiceProxy of a remote service.
 */
package binder

import apiclient.Api

class ServiceClient(val service: ServiceProxy) : Api.Client
