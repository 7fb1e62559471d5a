/*
 * Forwards to another f_2, casting each result of collector to a_2 and calling f() before
 * returning it.
 */
package j0

import g0.f_2

class b_2(
    private val delegate: f_2<d_2>
) : f_2<d_2> {
    override suspend fun a(collector: suspend (d_2) -> d_2) =
        delegate.a { source ->
            val target = collector(source)
            (target as a_2).apply {
                f()
            }
        }

    override fun b() = delegate.b()
}
