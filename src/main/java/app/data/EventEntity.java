/*
 * A Room entity in which each field is one column of dora_events, and id is assigned on insert.
 * EventUtils.toEntities fills the other columns, setting the expiry exactly one week after the
 * time stamp.
 */
package app.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored event, a row of dora_events.
 */
@Entity(tableName = "dora_events")
public class EventEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;
    @ColumnInfo(name = "expiry_date")
    public long expiryDate;
    public String name;
    public String type;
    /**
     * Stored in micros, so an amount of 1.5 is held as 1500000.
     */
    @ColumnInfo(name = "value_micros")
    public long value;
    @ColumnInfo(name = "currency_code")
    public String currencyCode;
    public int count;
    @ColumnInfo(name = "time_stamp")
    public long timeStamp;
    // The client key the event was logged under.
    @ColumnInfo(name = "uuid")
    public String appKey;
    // The params as Gson writes a map: {"key":"value",...}
    @ColumnInfo(name = "individual_custom_params")
    public String params;
    @ColumnInfo(name = "config_version")
    public String configVersion;
}
