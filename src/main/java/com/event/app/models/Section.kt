/*
 * Floor section model: Gson fills its id and name, and only sId is declared as an ORMLite column.
 */
package com.event.app.models

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "Floorplan")
class Section : Serializable {
    @SerializedName("id")
    @DatabaseField(id = true)
    var sId = 0
    @SerializedName("section_name")
    var sname = ""
    /**
     * These two fields have no annotations; Gson still matches them by field name, and neither is
     * stored.
     */
    var hasSelected: Boolean = false
    var floorNo = ""

}
