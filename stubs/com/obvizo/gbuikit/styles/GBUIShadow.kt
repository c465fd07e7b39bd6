// Stand-in for the maker's UI kit (com.obvizo.gbuikit), which no registry serves: only what the app calls.
package com.obvizo.gbuikit.styles

object GBUIShadow {
    enum class ShadowPosition { EXTERNAL }

    enum class ShadowLevels { CUSTOM }
}
