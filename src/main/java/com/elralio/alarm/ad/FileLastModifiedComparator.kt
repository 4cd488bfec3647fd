/*
 * Orders files by last-modified time, oldest first; a missing file's time of 0 sorts first.
 */
package com.elralio.alarm.ad

import java.io.File
import kotlin.comparisons.compareValues

class FileLastModifiedComparator : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(o1.lastModified(), o2.lastModified())
    }
}
