/*
 * Empty marker class whose simple name labels the boundary frames built by ArtificialStackFrames.
 */
package cn.alravio.msh.libs._COROUTINE

internal class _BOUNDARY
