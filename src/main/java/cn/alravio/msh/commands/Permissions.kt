/*
 * Permission nodes for the commands: finger, minefetch and mname default to everyone, while pkg,
 * su and su.root default to operators; Msh adds all six to the plugin manager at enable.
 */
package cn.alravio.msh.commands

import org.bukkit.permissions.Permission
import org.bukkit.permissions.PermissionDefault

val PERM_CMD_FINGER = Permission("msh.command.finger", PermissionDefault.TRUE)
val PERM_CMD_MINEFETCH = Permission("msh.command.minefetch", PermissionDefault.TRUE)
val PERM_CMD_MNAME = Permission("msh.command.mname", PermissionDefault.TRUE)
val PERM_CMD_PKG = Permission("msh.command.pkg", PermissionDefault.OP)
val PERM_CMD_SU = Permission("msh.command.su", PermissionDefault.OP)
val PERM_CMD_SU_ROOT = Permission("msh.command.su.root", PermissionDefault.OP)
