package app.effect

private const val IMAGE_CATEGORY = 0
private const val VIDEO_CATEGORY = 1

/**
 * What the share screen exports: a GIF in three sizes (GifExportTask fits LOW in 240x240, MEDIUM in
 * 480x480, HIGH in 720x720) or an MP4 in two (VideoExportTask fits LOW in 640x360, HIGH in
 * 1280x720). toString() is the row text of the export sheet.
 */
enum class ExportType(val category: Int, private val label: String) {
    GIF_LOW(IMAGE_CATEGORY, "GIF (low, 240px)"),
    GIF_MEDIUM(IMAGE_CATEGORY, "GIF (medium, 480px)"),
    GIF_HIGH(IMAGE_CATEGORY, "GIF (high, 720px)"),
    VIDEO_LOW(VIDEO_CATEGORY, "Video (low, 640px)"),
    VIDEO_HIGH(VIDEO_CATEGORY, "Video (high, 1280px)");

    override fun toString(): String = label

    companion object {
        @JvmStatic
        fun imageCategory(): Int = IMAGE_CATEGORY

        @JvmStatic
        fun videoCategory(): Int = VIDEO_CATEGORY

        /** One key per export type and video loop count (0 for images), e.g. "VIDEO_HIGH_3". */
        @JvmStatic
        fun cacheKey(type: ExportType, position: Int): String = type.name + "_" + position
    }
}
