/*
 * Holds a width and height limit that is never negative, compared and hashed by value so equal
 * limits match in sets and maps.
 */
package app.emoji

import app.util.HashCombiner
import com.google.gson.annotations.SerializedName

/**
 * Defines a maximum possible thumbnail size.
 */
class ThumbnailSize constructor(
    maxWidth: Int,
    maxHeight: Int
) {
    // Negative sizes are clamped to zero
    @field:SerializedName(value = "maxWidth", alternate = ["mMaxWidth"])
    val maxWidth: Int = maxWidth.coerceAtLeast(0)

    /**
     * When reading JSON, Gson also accepts the alternate mMaxHeight key.
     */
    @field:SerializedName(value = "maxHeight", alternate = ["mMaxHeight"])
    val maxHeight: Int = maxHeight.coerceAtLeast(0)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so a subclass instance never equals a ThumbnailSize.
        if (javaClass != other?.javaClass) return false

        other as ThumbnailSize

        if (maxWidth != other.maxWidth) return false
        if (maxHeight != other.maxHeight) return false

        return true
    }

    /**
     * Combines the same two fields that equals compares, so equal sizes always hash alike.
     */
    override fun hashCode(): Int {
        return HashCombiner.hashAll(maxWidth, maxHeight)
    }

    override fun toString(): String {
        return "ThumbnailSize(maxWidth=$maxWidth, maxHeight=$maxHeight)"
    }
}
