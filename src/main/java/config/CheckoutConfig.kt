/*
 * An empty class with no fields, methods or state.
 */
package config

class CheckoutConfig
