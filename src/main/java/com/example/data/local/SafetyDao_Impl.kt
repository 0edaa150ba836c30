/*
 * Maps three tables to entity classes. Five insert and delete adapters are built once in init and
 * reused by the suspend write methods. The query methods prepare a statement per call and read
 * rows into lists. Writes run through performSuspending as read-write transactions, while the
 * Direct and count queries run read-only without one. Each Flow query is keyed on one table name
 * through createFlow, so it emits again after writes to that table. Contact and keyword rows share
 * readContacts and readKeywords between their Flow and one-shot queries.
 */
package com.example.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.EmergencyContact
import com.example.data.model.SafeEvent
import com.example.data.model.VoiceKeyword
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of SafetyDao. Inserts replace on conflict and bind id 0 as NULL through
 * nullif, so a new row takes the next AUTOINCREMENT id; deletes match on the primary key.
 */
public class SafetyDao_Impl(
  __db: RoomDatabase,
) : SafetyDao {
  /**
   * This is the database every method runs against. Each call gets its connection from it through
   * performSuspending or createFlow.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfEmergencyContact: EntityInsertAdapter<EmergencyContact>

  private val __insertAdapterOfSafeEvent: EntityInsertAdapter<SafeEvent>

  private val __insertAdapterOfVoiceKeyword: EntityInsertAdapter<VoiceKeyword>

  private val __deleteAdapterOfEmergencyContact: EntityDeleteOrUpdateAdapter<EmergencyContact>

  private val __deleteAdapterOfVoiceKeyword: EntityDeleteOrUpdateAdapter<VoiceKeyword>
  init {
    this.__db = __db
    // REPLACE means an insert with an existing id overwrites that whole row. Booleans are stored
    // as 1 or 0; for example, isActionEnabled true binds 1.
    this.__insertAdapterOfEmergencyContact = object : EntityInsertAdapter<EmergencyContact>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `emergency_contacts` (`id`,`name`,`phone`,`isActionEnabled`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: EmergencyContact) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.phone)
        val _tmp: Int = if (entity.isActionEnabled) 1 else 0
        statement.bindLong(4, _tmp.toLong())
      }
    }
    // Nullable latitude, longitude and audioPath bind SQL NULL, so a missing location stays
    // distinct from 0.0. status is bound exactly as given; the update queries below match it
    // against the literal strings 'ACTIVE' and 'RESOLVED'.
    this.__insertAdapterOfSafeEvent = object : EntityInsertAdapter<SafeEvent>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `safe_events` (`id`,`type`,`timestamp`,`latitude`,`longitude`,`audioPath`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SafeEvent) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.type)
        statement.bindLong(3, entity.timestamp)
        val _tmpLatitude: Double? = entity.latitude
        if (_tmpLatitude == null) {
          statement.bindNull(4)
        } else {
          statement.bindDouble(4, _tmpLatitude)
        }
        val _tmpLongitude: Double? = entity.longitude
        if (_tmpLongitude == null) {
          statement.bindNull(5)
        } else {
          statement.bindDouble(5, _tmpLongitude)
        }
        val _tmpAudioPath: String? = entity.audioPath
        if (_tmpAudioPath == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpAudioPath)
        }
        statement.bindText(7, entity.status)
      }
    }
    // This follows the same replace rule as contacts, with isEnabled stored as 1 or 0.
    this.__insertAdapterOfVoiceKeyword = object : EntityInsertAdapter<VoiceKeyword>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `voice_keywords` (`id`,`keyword`,`isEnabled`) VALUES (nullif(?, 0),?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: VoiceKeyword) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.keyword)
        val _tmp: Int = if (entity.isEnabled) 1 else 0
        statement.bindLong(3, _tmp.toLong())
      }
    }
    // Only the id is bound, so the other fields of the passed contact don't affect which row goes.
    // An id with no row deletes nothing and raises no error.
    this.__deleteAdapterOfEmergencyContact = object : EntityDeleteOrUpdateAdapter<EmergencyContact>() {
      protected override fun createQuery(): String = "DELETE FROM `emergency_contacts` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: EmergencyContact) {
        statement.bindLong(1, entity.id.toLong())
      }
    }
    // As with contacts, only the id decides the row, and an unknown id deletes nothing.
    this.__deleteAdapterOfVoiceKeyword = object : EntityDeleteOrUpdateAdapter<VoiceKeyword>() {
      protected override fun createQuery(): String = "DELETE FROM `voice_keywords` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: VoiceKeyword) {
        statement.bindLong(1, entity.id.toLong())
      }
    }
  }

  /**
   * The arguments false and true mean a write run inside a transaction. The call suspends until
   * the insert finishes.
   */
  public override suspend fun insertContact(contact: EmergencyContact): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEmergencyContact.insert(_connection, contact)
  }

  public override suspend fun deleteContact(contact: EmergencyContact): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfEmergencyContact.handle(_connection, contact)
  }

  public override suspend fun insertEvent(event: SafeEvent): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSafeEvent.insert(_connection, event)
  }

  public override suspend fun insertKeyword(keyword: VoiceKeyword): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfVoiceKeyword.insert(_connection, keyword)
  }

  public override suspend fun deleteKeyword(keyword: VoiceKeyword): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfVoiceKeyword.handle(_connection, keyword)
  }

  /**
   * Results come newest id first, because ids only grow under AUTOINCREMENT. The statement is
   * closed in finally, even when a column lookup throws.
   */
  public override fun getAllContacts(): Flow<List<EmergencyContact>> {
    val _sql: String = "SELECT * FROM emergency_contacts ORDER BY id DESC"
    return createFlow(__db, false, arrayOf("emergency_contacts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readContacts(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This is a one-shot read rather than a Flow. It has no ORDER BY, so SQLite chooses the row
   * order. It matches only the stored value 1, which is what the insert adapter writes for true.
   */
  public override suspend fun getActiveContactsDirect(): List<EmergencyContact> {
    val _sql: String = "SELECT * FROM emergency_contacts WHERE isActionEnabled = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readContacts(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Events are ordered by timestamp, newest first, and ties have no set order. Each nullable
   * column is checked with isNull before reading, so a NULL latitude comes back as null, not 0.0.
   */
  public override fun getAllEvents(): Flow<List<SafeEvent>> {
    val _sql: String = "SELECT * FROM safe_events ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("safe_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAudioPath: Int = getColumnIndexOrThrow(_stmt, "audioPath")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _result: MutableList<SafeEvent> = mutableListOf()
        while (_stmt.step()) {
          val _item: SafeEvent
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpAudioPath: String?
          if (_stmt.isNull(_columnIndexOfAudioPath)) {
            _tmpAudioPath = null
          } else {
            _tmpAudioPath = _stmt.getText(_columnIndexOfAudioPath)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          // The constructor is positional, so the argument order must follow SafeEvent's parameter
          // order.
          _item = SafeEvent(_tmpId,_tmpType,_tmpTimestamp,_tmpLatitude,_tmpLongitude,_tmpAudioPath,_tmpStatus)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) always yields one row, for example 0 when no event is ACTIVE. The else branch only
   * covers a step that returns no row. The comparison is against the exact string 'ACTIVE'.
   */
  public override suspend fun getActiveEventsCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM safe_events WHERE status = 'ACTIVE'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An id with no matching row updates nothing and returns normally. step runs the UPDATE once,
   * and its result is not used.
   */
  public override suspend fun resolveEvent(eventId: Int) {
    val _sql: String = "UPDATE safe_events SET status = 'RESOLVED' WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, eventId.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A single statement flips every ACTIVE row. Rows with any other status, such as those already
   * RESOLVED, are left untouched.
   */
  public override suspend fun resolveAllActiveEvents() {
    val _sql: String = "UPDATE safe_events SET status = 'RESOLVED' WHERE status = 'ACTIVE'"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Keywords come oldest first, the reverse of the contacts order.
   */
  public override fun getAllKeywords(): Flow<List<VoiceKeyword>> {
    val _sql: String = "SELECT * FROM voice_keywords ORDER BY id ASC"
    return createFlow(__db, false, arrayOf("voice_keywords")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readKeywords(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Like getActiveContactsDirect, this is a one-shot read with no ORDER BY that matches only the
   * stored 1.
   */
  public override suspend fun getActiveKeywordsDirect(): List<VoiceKeyword> {
    val _sql: String = "SELECT * FROM voice_keywords WHERE isEnabled = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readKeywords(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow fails if the
   * query lacks a column, so callers must select all four. No rows gives an empty list.
   */
  private fun readContacts(_stmt: SQLiteStatement): List<EmergencyContact> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
    val _columnIndexOfIsActionEnabled: Int = getColumnIndexOrThrow(_stmt, "isActionEnabled")
    val _result: MutableList<EmergencyContact> = mutableListOf()
    while (_stmt.step()) {
      // Any non-zero stored value reads as true; for example, 2 would read as enabled.
      val _tmpIsActionEnabled: Boolean = _stmt.getLong(_columnIndexOfIsActionEnabled).toInt() != 0
      _result.add(EmergencyContact(_stmt.getLong(_columnIndexOfId).toInt(), _stmt.getText(_columnIndexOfName), _stmt.getText(_columnIndexOfPhone), _tmpIsActionEnabled))
    }
    return _result
  }

  /**
   * This works the same way as readContacts, with three columns.
   */
  private fun readKeywords(_stmt: SQLiteStatement): List<VoiceKeyword> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfKeyword: Int = getColumnIndexOrThrow(_stmt, "keyword")
    val _columnIndexOfIsEnabled: Int = getColumnIndexOrThrow(_stmt, "isEnabled")
    val _result: MutableList<VoiceKeyword> = mutableListOf()
    while (_stmt.step()) {
      val _tmpIsEnabled: Boolean = _stmt.getLong(_columnIndexOfIsEnabled).toInt() != 0
      _result.add(VoiceKeyword(_stmt.getLong(_columnIndexOfId).toInt(), _stmt.getText(_columnIndexOfKeyword), _tmpIsEnabled))
    }
    return _result
  }

  public companion object {
    /**
     * No type converters are needed, because every field maps directly to an SQLite integer, real
     * or text.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
