/*
 * Floor plan model that Gson fills from JSON and ORMLite stores in the Floorplan table. Only FPId,
 * the primary key, and floornumber are declared as columns.
 */
package com.event.app.models

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "Floorplan")
class FloorPlans : Serializable {

    @SerializedName("id")
    @DatabaseField(id = true)
    var FPId = 0
    @SerializedName("floor_number")
    @DatabaseField
    var floornumber = 0
    /**
     * These three fields have no DatabaseField, so the name, image and sections come only from
     * JSON and are not stored.
     */
    @SerializedName("floor_name")
    var floorname = ""
    @SerializedName("android_image")
    var aImage = ""
    @SerializedName("section")
    var section: List<Section> = ArrayList()
}
