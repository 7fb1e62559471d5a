package app.effect

/**
 * A ratio of the crop dialog. [orientation] follows the picture as shown (the crop screen turns
 * every ratio VERTICAL for a portrait or turned picture): a VERTICAL 3:2 gives 2:3. NONE and
 * ORIGINAL have no numbers of their own (free crop, the picture's own ratio).
 */
enum class CropRatio(private val long: Int, private val short: Int, private val label: String?) {
    NONE(0, 0, "Free"),
    ORIGINAL(0, 0, "Original"),
    SQUARE(1, 1, null),
    R3_2(3, 2, null),
    R5_3(5, 3, null),
    R4_3(4, 3, null),
    R5_4(5, 4, null),
    R7_5(7, 5, null),
    R16_9(16, 9, null);

    var orientation: Orientation = Orientation.HORIZONTAL

    val aspectRatioX: Int
        get() = if (orientation == Orientation.HORIZONTAL) long else short

    val aspectRatioY: Int
        get() = if (orientation == Orientation.HORIZONTAL) short else long

    override fun toString(): String = label ?: "$aspectRatioX:$aspectRatioY"
}
