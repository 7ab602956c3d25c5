/*
 * Where a package is installed from; Modrinth and Hangar are public plugin registries.
 */
package cn.alravio.msh.pkg

enum class PackageSource {
    MODRINTH,
    HANGAR,
    LOCAL
}
