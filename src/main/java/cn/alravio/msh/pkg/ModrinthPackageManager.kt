/*
 * Installs and updates plugins from the Modrinth registry, using the owning PackageManager for its
 * HTTP client, Gson, URL encoding, downloads and package registry. installPackage first checks
 * that the project lists the server's Minecraft version. It then fetches the newest matching
 * version, downloads that version's first file into the plugins folder, reads the plugin name from
 * the jar, and records and saves the package. update compares the remote version_number with the
 * recorded one, downloads the new file, records the new version and saves. It then backs up the
 * old jar and marks it for deletion. Progress goes to stateListener, and each failing stage calls
 * onFail and returns early.
 */
package cn.alravio.msh.pkg

import cn.alravio.msh.Msh
import okhttp3.Request
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import org.bukkit.Bukkit
import org.bukkit.plugin.java.JavaPlugin

class ModrinthPackageManager(val parent: PackageManager) {
    /**
     * Fetches the project JSON for slug. The slug is URL-encoded so it stays a single path
     * segment, and any non-200 status becomes an IOException carrying the code and message.
     */
    fun getProjectInfo(slug: String): JsonObject {
        parent.http.newCall(Request.Builder()
            .get()
            .url("$modrinthApi/project/${parent.encodeUrl(slug)}")
            .build()
        ).execute().use {
            if (it.code() != 200)
                throw IOException("${it.code()} - ${it.message()}")

            return parent.gson.fromJson(it.body()!!.string(), JsonObject::class.java)
        }
    }

    /**
     * Asks for versions filtered by the three loaders and by the running Minecraft version, sent
     * as a one-element JSON array such as ["1.20.4"]. Element 0 of the reply is taken as the
     * latest, so an empty array makes the index throw.
     */
    fun getProjectLatestVersion(slug: String): JsonObject {
        parent.http.newCall(Request.Builder()
            .get()
            .url("$modrinthApi/project/${parent.encodeUrl(slug)}/version?loaders=${modrinthEncodedLoaders}&game_versions=${
                parent.encodeUrl("[\"${Bukkit.getMinecraftVersion()}\"]")
            }")
            .build()
        ).execute().use {
            if (it.code() != 200)
                throw IOException("${it.code()} - ${it.message()}")

            return parent.gson.fromJson(it.body()!!.string(), JsonArray::class.java)[0].asJsonObject
        }
    }

    /**
     * Each guarded stage reports its stage name to onFail and returns without throwing. The
     * download itself is not wrapped, so an IOException from resolvePluginFile or downloadFile
     * reaches the caller.
     */
    fun installPackage(slug: String, stateListener: ((msg: String) -> Unit)? = null, onFail: ((where: String, msg: String?, exception: Throwable?) -> Unit)? = null) {
        stateListener?.invoke("Fetch project info")
        val projectInfo = runCatching { getProjectInfo(slug) }.getOrElse {
            onFail?.invoke("Fetch project info", it.message, it)
            return
        }

        // The match is an exact string comparison, so a listed "1.20" does not cover a server
        // reporting "1.20.4".
        val gameVersions: ArrayList<String> = parent.gson.fromJson(projectInfo.getAsJsonArray("game_versions"), stringListType)
        if (!gameVersions.contains(Bukkit.getMinecraftVersion())) {
            val info = "Not marked as supports version ${Bukkit.getMinecraftVersion()}"
            onFail?.invoke("Check version", info, null)
            return
        }

        stateListener?.invoke("Fetch version info")
        val version = runCatching { getProjectLatestVersion(slug) }.getOrElse {
            onFail?.invoke("Fetch version info", it.message, it)
            return
        }

        // Only the first entry of the version's files array is used.
        val packageFile = version.getAsJsonArray("files")[0].asJsonObject
        val name = packageFile.get("filename").asString
        val url = packageFile.get("url").asString
        val size = packageFile.get("size").asLong

        stateListener?.invoke("Downloading $url to $name ($size bytes)")
        // Throws if the file name would land outside the plugins folder.
        val out = resolvePluginFile(name)
        parent.downloadFile(url, out)

        stateListener?.invoke("Reading package plugin name")
        // The name from plugin.yml is stored as realName, which update later uses to find the
        // loaded plugin and back up its jar.
        val realName = runCatching { parent.getPackageRealName(out.toFile()) }.getOrElse {
            onFail?.invoke("Reading package plugin name", "Plugin name reading failed, package updater wont work", it)
            return
        }

        if (realName == null) {
            onFail?.invoke("Reading package plugin name", "Null plugin name, package updater wont work", null)
            return
        }

        // putPackage keys the entry by the lowercased slug, and save writes the whole map to disk.
        parent.putPackage(PackageData(
            slug,
            PackageSource.MODRINTH,
            realName,
            version.get("version_number").asString
        ))
        parent.save()
    }

    /**
     * pkg.name is passed to Modrinth as the project slug.
     */
    fun update(pkg: PackageData, stateListener: ((msg: String) -> Unit)? = null, onFail: ((where: String, msg: String?, exception: Throwable?) -> Unit)? = null) {
        stateListener?.invoke("Fetching latest version")
        val latest = runCatching { getProjectLatestVersion(pkg.name) }.getOrElse {
            onFail?.invoke("Fetch version info", it.message, it)
            return
        }

        val latestVer = latest.get("version_number").asString
        // This is plain string inequality, so any differing version_number, including an older
        // one, counts as an update.
        if (latestVer == pkg.version) {
            onFail?.invoke("Checking update", "Already using latest version ($latestVer), no need to update", null)
            return
        }

        val packageFile = latest.getAsJsonArray("files")[0].asJsonObject
        val name = packageFile.get("filename").asString
        val url = packageFile.get("url").asString
        val size = packageFile.get("size").asLong

        stateListener?.invoke("Downloading $url to $name ($size bytes)")
        // Unlike installPackage, a failed name check or download here is reported through onFail.
        val path = runCatching {
            resolvePluginFile(name).also { parent.downloadFile(url, it) }
        }.getOrElse {
            onFail?.invoke("Downloading file", it.message, it)
            return
        }

        // findByName returns null when no entry, or more than one entry, has this exact name. The
        // version is then left unchanged, but save still runs.
        val data = parent.findByName(pkg.name)
        data?.version = latestVer

        parent.save()

        // The old jar is looked up by its plugin name, read from the private "file" field of
        // JavaPlugin, copied to a ".BACKUP" sibling and marked for deletion when the JVM exits,
        // unless the new file has replaced it under the same name. A failure here is only logged;
        // the new version is already recorded.
        val old = Bukkit.getPluginManager().getPlugin(pkg.realName)
        if (old is JavaPlugin) {
            stateListener?.invoke("Make old file backup and set as delete on exit")
            runCatching {
                val field = JavaPlugin::class.java.getDeclaredField("file")
                field.trySetAccessible()
                val file = field.get(old) as File
                if (!Files.isSameFile(file.toPath(), path)) {
                    file.deleteOnExit()

                    // The copy reads the old jar after deleteOnExit is registered; this works
                    // because that deletion only happens when the JVM exits.
                    File(file.parent, file.name + ".BACKUP").writeBytes(file.readBytes())
                }
            }.onFailure {
                Msh.plugin.slF4JLogger.warn("Old file backup failed", it)
            }
        }
    }

    /**
     * Resolves a download name inside the plugins folder. For example, "Foo.jar" becomes
     * <plugins>/Foo.jar. "../Foo.jar" normalizes outside the folder and fails startsWith. "." or
     * "" normalizes to the folder itself. Both of these throw IOException.
     */
    private fun resolvePluginFile(name: String): Path {
        val base = Bukkit.getPluginsFolder().toPath().toAbsolutePath().normalize()
        val target = base.resolve(name).normalize()
        if (target == base || !target.startsWith(base))
            throw IOException("Invalid package file name: $name")
        return target
    }
}
