/*
 * Empty marker class whose simple name labels the creation frames built by ArtificialStackFrames.
 */
package cn.alravio.msh.libs._COROUTINE

internal class _CREATION
