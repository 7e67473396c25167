/*
 * Holds a request's result in data or its failure in error; both default to null.
 */
package app.shared.core

data class ApiResponse<T>(
    val data: T? = null,
    val error: Throwable? = null
)
