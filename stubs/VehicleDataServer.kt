// Stand-in for the vehicle-data server: answers GET /vehicles/{id} with the vehicle and
// GET /vehicles/{id}/sensors with its sensors, read from a JSON file on each request, shaped
// { "<id>": { "vehicle": {...}, "sensors": { "<key>": {...}, ... } }, ... }.
// An unknown vehicle, or one without sensors, answers 404.
package stubs

import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class VehicleDataServer(private val dataFile: File, port: Int) {

    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    init {
        server.createContext("/vehicles/") { exchange ->
            val path = exchange.requestURI.path.trim('/').split('/')
            val entry = JsonParser.parseString(dataFile.readText()).asJsonObject.getAsJsonObject(path[1])
            val body = when {
                entry == null -> null
                path.size == 2 -> entry.get("vehicle")
                path.size == 3 && path[2] == "sensors" -> entry.get("sensors")
                else -> null
            }
            val bytes = body?.toString()?.toByteArray()
            exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (bytes != null) it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
