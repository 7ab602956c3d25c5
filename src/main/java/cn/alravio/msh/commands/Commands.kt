/*
 * Passes the label "msh" to the register call of each of the six command objects.
 */
package cn.alravio.msh.commands

fun registerCommands() {
    FingerCommand.register("msh")
    MineFetchCommand.register("msh")
    MnameCommand.register("msh")
    PkgCommand.register("msh")
    SuCommand.register("msh")
    UserDelCommand.register("msh")
}
