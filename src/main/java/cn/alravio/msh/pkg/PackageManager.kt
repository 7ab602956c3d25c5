/*
 * Holds the package registry, a map loaded from pkg-config.json when the manager is built and
 * written back by save. It also provides the shared Gson, HTTP client, download, URL-encoding and
 * jar-inspection helpers that the source-specific managers call. Registry keys are lowercased
 * package names.
 */
package cn.alravio.msh.pkg

import cn.alravio.msh.Msh
import okhttp3.OkHttpClient
import okhttp3.Request
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.util.jar.JarFile
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.plugin.Plugin

/**
 * Lazy, so the plugin's data folder is resolved only on first use.
 */
val pkgDataPath by lazy { File(Msh.plugin.dataFolder, "pkg-config.json").toPath() }
val stringListType = object : TypeToken<ArrayList<String>>() {}.type
// The registries' API addresses; a system property points pkg at another registry.
val modrinthApi: String = System.getProperty("msh.modrinth.api", "https://api.modrinth.com/v2")
val hangarApi: String = System.getProperty("msh.hangar.api", "https://hangar.papermc.io/api/v1")
/**
 * Pre-encoded once, because it is inserted directly into the Modrinth query string.
 */
val modrinthEncodedLoaders = URLEncoder.encode("[\"bukkit\",\"spigot\",\"paper\"]", StandardCharsets.UTF_8)

class PackageManager {
    internal val gson = GsonBuilder().setPrettyPrinting().create()
    // When no file exists the registry starts empty, and entries appear only through putPackage.
    val map: MutableMap<String, PackageData> =
        if (pkgDataPath.exists())
            gson.fromJson<HashMap<String, PackageData>>(pkgDataPath.readText(), object : TypeToken<HashMap<String, PackageData>>() {}.type).toMutableMap()
        else
            mutableMapOf()

    internal val http by lazy { OkHttpClient() }

    val modrinth by lazy { ModrinthPackageManager(this) }
    val hangar by lazy { HangarPackageManager(this) }
    val compile by lazy { CompilePackageManager() }

    // Replaces the whole file with the current map as pretty-printed JSON.
    fun save() {
        pkgDataPath.writeText(gson.toJson(map))
    }

    // The whole body is buffered in memory before writing. A non-200 status throws before the
    // target is touched, and otherwise Files.write creates or truncates it.
    fun downloadFile(url: String, to: Path) {
        val bytes = http.newCall(Request.Builder().get().url(url).build()).execute().use {
            if (it.code() != 200) {
                throw IOException("HTTP ${it.code()} - ${it.message()}")
            }

            it.body()!!.bytes()
        }

        Files.write(to, bytes)
    }

    fun installed(): List<PackageData> {
        return map.values.toList()
    }

    fun findPackage(plugin: Plugin): PackageData? {
        // Matches only when a package was registered under a name equal, ignoring case, to the
        // plugin's name.
        return map[plugin.name.lowercase()]
    }

    fun findByName(name: String): PackageData? {
        // Compares the stored name case-sensitively, and returns null for zero or multiple
        // matches.
        return map.values.singleOrNull { it.name == name }
    }

    fun putPackage(pkg: PackageData) {
        map[pkg.name.lowercase()] = pkg
    }

    // Returns null when the jar has no plugin.yml or the YAML has no name key.
    fun getPackageRealName(file: File): String? {
        JarFile(file).use { jf ->
            val jarEntry = jf.getJarEntry("plugin.yml") ?: return null
            val meta = YamlConfiguration.loadConfiguration(InputStreamReader(jf.getInputStream(jarEntry)))
            return meta.getString("name")
        }
    }

    // Uses form encoding, so a space becomes "+" and a slash becomes "%2F".
    fun encodeUrl(url: String) = URLEncoder.encode(url, StandardCharsets.UTF_8)
}
