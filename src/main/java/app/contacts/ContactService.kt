package app.contacts

/**
 * Retrofit endpoints of the backend that ApiClient creates; no request is made through them yet.
 */
interface ContactService
