/*
 * Declares Room access to the dora_events table; EventDao_Impl carries it out, and the tests
 * insert and read rows through it.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import app.data.EventEntity;

import java.util.List;

@Dao
public interface EventDao {
    @Insert
    void insert(List<EventEntity> events);

    @Delete
    void delete(List<EventEntity> events);

    /**
     * The comparison is strict, so a row whose expiry_date equals now survives this purge.
     */
    @Query("DELETE FROM dora_events WHERE expiry_date < :now")
    void deleteExpired(long now);

    @Query("SELECT * FROM dora_events")
    List<EventEntity> getAll();
}
