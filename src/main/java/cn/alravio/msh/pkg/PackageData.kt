/*
 * Registry entry for one package; no-arg constructor supplies placeholder values.
 */
package cn.alravio.msh.pkg

class PackageData(val name: String, val source: PackageSource, val realName: String, var version: String? = null) {
    constructor(): this("**UNKNOWN", PackageSource.LOCAL, "**UNKNOWN")
}
