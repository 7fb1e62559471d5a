package j0

import g0.f_2

abstract class g_2 {

    companion object {

        // Hands the copy returned by c() to terminal and stores that copy.
        @JvmStatic
        suspend fun a(
            flow: f_2<d_2>, terminal: suspend (a_2) -> Unit
        ) = flow.a {
            // terminal finishes with the copy before it is returned and stored.
            val channel = it.c()
            terminal(channel)
            channel
        }
    }
}
