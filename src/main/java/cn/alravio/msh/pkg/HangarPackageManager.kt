/*
 * Installs and updates plugins published on Hangar, recording each one in the parent
 * PackageManager. findLatest reads the latest release version string, and downloadVersion fetches
 * that version's PAPER jar into a folder. install chains the two, then reads the jar's plugin name
 * and saves a PackageData entry. update compares the stored version with the latest, downloads
 * when they differ and saves the new version, then backs up the currently loaded jar and marks it
 * for deletion at JVM exit. Both report step failures through onFail and return false.
 */
package cn.alravio.msh.pkg

import cn.alravio.msh.Msh
import okhttp3.Request
import org.bukkit.Bukkit
import org.bukkit.plugin.java.JavaPlugin
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

class HangarPackageManager(val parent: PackageManager) {
    /**
     * Returns the response body as the version string, unparsed; any status other than 200, or an
     * absent body, throws.
     */
    fun findLatest(slug: String): String {
        parent.http.newCall(Request.Builder()
            .get().url("$hangarApi/projects/${parent.encodeUrl(slug)}/latestrelease")
            .build()).execute().use {
            if (it.code() != 200) {
                throw IOException("HTTP Get ${it.code()}")
            }

            return it.body()?.string() ?: throw NullPointerException("Null response body")
        }
    }

    fun downloadVersion(slug: String, version: String, folder: Path): Path {
        parent.http.newCall(Request.Builder()
            .get().url("$hangarApi/projects/${parent.encodeUrl(slug)}/versions/${parent.encodeUrl(version)}/PAPER/download")
            .build()).execute().use {response ->
            if (response.code() != 200) {
                throw IOException("HTTP Get ${response.code()}")
            }

            // Example: a header of "a/b/Plugin-1.2.jar" gives Plugin-1.2.jar; with no header the
            // name is slug-version.jar.
            val fileName = response.header("x-bz-file-name")?.split("/")?.last() ?: "$slug-$version.jar"
            val base = folder.toAbsolutePath().normalize()
            val target = base.resolve(fileName).normalize()
            // The normalized target must sit directly in folder; a name of ".." resolves above it
            // and is rejected.
            if (target.parent != base) {
                throw IOException("Invalid file name $fileName")
            }
            // The whole body is held in memory, then written, replacing any file of the same name.
            response.body()?.bytes()?.let { data ->
                Files.write(target, data)
            } ?: throw NullPointerException("Null response body")
            return target
        }
    }

    fun install(slug: String,
                logListener: ((String) -> Unit)? = null,
                onFail: ((String, String?, Throwable?) -> Unit)? = null): Boolean {
        logListener?.invoke("Fetching latest version")
        val latest = try {
            findLatest(slug)
        } catch (t: Throwable) {
            onFail?.invoke("Fetch latest version", t.message, t)
            return false
        }

        logListener?.invoke("Downloading version $latest")
        val file = try {
            downloadVersion(slug, latest, Bukkit.getPluginsFolder().toPath())
        } catch (t: Throwable) {
            onFail?.invoke("Download version file", t.message, t)
            return false
        }

        logListener?.invoke("Reading plugin name")
        val realName = try {
            parent.getPackageRealName(file.toFile())
        } catch (t: Throwable) {
            onFail?.invoke("Plugin name reading failed, package updater wont work", "Plugin", t)
            return false
        }
        // A null name cannot be recorded, so the jar stays downloaded but the install counts as
        // failed.
        if (realName == null) {
            onFail?.invoke("Reading package plugin name", "Null plugin name, package updater wont work", null)
            return false
        }
        // A failed save is only logged; the jar is already in place, so install still returns
        // true.
        try {
            parent.putPackage(PackageData(slug, PackageSource.HANGAR, realName, latest))
            parent.save()
        } catch (t: Throwable) {
            logListener?.invoke("Failed to save package list")
        }

        return true
    }

    fun update(pkg: PackageData,
               logListener: ((String) -> Unit)? = null,
               onFail: ((String, String?, Throwable?) -> Unit)? = null): Boolean {
        logListener?.invoke("Fetching latest version")
        val latest = try {
            findLatest(pkg.name)
        } catch (t: Throwable) {
            onFail?.invoke("Fetch latest version", t.message, t)
            return false
        }

        // Plain string equality against the stored version; any difference, including an older
        // release, triggers a download.
        if (latest == pkg.version) {
            logListener?.invoke("Already using latest version ($latest), no need to update")
            return false
        }

        logListener?.invoke("Downloading latest version")
        val file = try {
            downloadVersion(pkg.name, latest, Bukkit.getPluginsFolder().toPath())
        } catch (t: Throwable) {
            onFail?.invoke("Download version file", t.message, t)
            return false
        }

        // The new version is saved before the old jar is handled; an exception from save is not
        // caught and leaves update.
        pkg.version = latest
        parent.save()

        val old = Bukkit.getPluginManager().getPlugin(pkg.realName)
        if (old != null) {
            logListener?.invoke("Making old file backup and set as delete on exit")
            try {
                // The loaded jar's path is read from JavaPlugin's private file field by
                // reflection.
                val field = JavaPlugin::class.java.getDeclaredField("file").apply {
                    trySetAccessible()
                }
                val oldFile = field.get(old) as File
                // A release under the same file name has already replaced the old jar in place.
                if (!Files.isSameFile(oldFile.toPath(), file)) {
                    oldFile.deleteOnExit() // remove the old jar when the JVM exits
                    File(oldFile.parent, oldFile.name + ".BACKUP").writeBytes(oldFile.readBytes())
                }
            } catch (t: Throwable) {
                logListener?.invoke("Old file backup failed")
                Msh.plugin.slF4JLogger.warn("Old file backup failed", t)
            }
        }

        return true
    }
}
