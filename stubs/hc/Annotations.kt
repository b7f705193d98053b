// Stand-in for kotlin-reflect's annotations of a type (minified name).
package hc

class h_2
