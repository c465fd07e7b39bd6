// Stand-in for the maker's UI kit (com.obvizo.gbuikit), which no registry serves: only what the app calls.
package com.obvizo.gbuikit.styles

/** A shape with rounded corners; the radius is in dp. */
class GBUIShape(val cornerRadius: Int)
