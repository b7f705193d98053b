// Stand-in for a play-services listener (minified name) that AppUtils.c_5 calls.
package s4

interface q_2 {
    fun R2()
}
