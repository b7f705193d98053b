// Stand-in for kotlin-reflect's fully qualified name (minified name).
package ed

data class c_2(val name: String)
