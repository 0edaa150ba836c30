/*
 * Implements the Room database over the three entity tables. Room calls the open delegate when the
 * file opens: createAllTables on a new or wiped file, onValidateSchema to check the tables on disk
 * against the expected columns, and onOpen to start change tracking. The version 2 given to the
 * delegate matches AppDatabase. The one SafetyDao is built lazily and shared. No auto-migrations,
 * FTS tables or views are declared, so the migration and tracking setup stays minimal.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first safetyDao() call and reused after that; Kotlin's default lazy is
   * synchronized, so concurrent first callers still share one DAO bound to this database.
   */
  private val _safetyDao: Lazy<SafetyDao> = lazy {
    SafetyDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first hash is the identity hash that createAllTables also stores in room_master_table;
    // the second is passed as the legacy identity hash.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "5be8b5c2d99551c1d68106523ee80ef1", "ca444a055607f6ae3d55fef21664c7ac") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Only latitude, longitude and audioPath in safe_events allow NULL, and every other column
        // is NOT NULL; IF NOT EXISTS lets these statements run on a file where some tables already
        // exist without failing.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `emergency_contacts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT NOT NULL, `isActionEnabled` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `safe_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `audioPath` TEXT, `status` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `voice_keywords` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `keyword` TEXT NOT NULL, `isEnabled` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The master row keeps the identity hash, and INSERT OR REPLACE overwrites an earlier hash
        // instead of failing on the existing key.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5be8b5c2d99551c1d68106523ee80ef1')")
      }

      // Drops only the three entity tables; room_master_table stays and is rewritten by
      // createAllTables.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `emergency_contacts`")
        connection.execSQL("DROP TABLE IF EXISTS `safe_events`")
        connection.execSQL("DROP TABLE IF EXISTS `voice_keywords`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts change tracking on this connection, which is what lets the Flow queries in
      // SafetyDao emit again after writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes FTS sync triggers before a migration runs; this schema declares no FTS tables.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsEmergencyContacts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Each Column gives the name, SQL type, NOT NULL flag, primary-key position, default value
        // and origin; id is position 1 of the key, and 0 marks a column outside the key.
        _columnsEmergencyContacts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyContacts.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyContacts.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEmergencyContacts.put("isActionEnabled", TableInfo.Column("isActionEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEmergencyContacts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEmergencyContacts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoEmergencyContacts: TableInfo = TableInfo("emergency_contacts", _columnsEmergencyContacts, _foreignKeysEmergencyContacts, _indicesEmergencyContacts)
        val _existingEmergencyContacts: TableInfo = read(connection, "emergency_contacts")
        // TableInfo equality compares columns, foreign keys and indices, so an extra column or a
        // changed NOT NULL flag on disk fails here, and the message lists the expected table
        // before the one found.
        if (!_infoEmergencyContacts.equals(_existingEmergencyContacts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |emergency_contacts(com.example.data.model.EmergencyContact).
              | Expected:
              |""".trimMargin() + _infoEmergencyContacts + """
              |
              | Found:
              |""".trimMargin() + _existingEmergencyContacts)
        }
        val _columnsSafeEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSafeEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSafeEvents.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSafeEvents.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Here the NOT NULL flag is false, matching the nullable REAL column created above; a NOT
        // NULL column on disk would fail validation.
        _columnsSafeEvents.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSafeEvents.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSafeEvents.put("audioPath", TableInfo.Column("audioPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSafeEvents.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSafeEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSafeEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSafeEvents: TableInfo = TableInfo("safe_events", _columnsSafeEvents, _foreignKeysSafeEvents, _indicesSafeEvents)
        val _existingSafeEvents: TableInfo = read(connection, "safe_events")
        if (!_infoSafeEvents.equals(_existingSafeEvents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |safe_events(com.example.data.model.SafeEvent).
              | Expected:
              |""".trimMargin() + _infoSafeEvents + """
              |
              | Found:
              |""".trimMargin() + _existingSafeEvents)
        }
        val _columnsVoiceKeywords: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsVoiceKeywords.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVoiceKeywords.put("keyword", TableInfo.Column("keyword", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVoiceKeywords.put("isEnabled", TableInfo.Column("isEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVoiceKeywords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVoiceKeywords: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoVoiceKeywords: TableInfo = TableInfo("voice_keywords", _columnsVoiceKeywords, _foreignKeysVoiceKeywords, _indicesVoiceKeywords)
        val _existingVoiceKeywords: TableInfo = read(connection, "voice_keywords")
        if (!_infoVoiceKeywords.equals(_existingVoiceKeywords)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |voice_keywords(com.example.data.model.VoiceKeyword).
              | Expected:
              |""".trimMargin() + _infoVoiceKeywords + """
              |
              | Found:
              |""".trimMargin() + _existingVoiceKeywords)
        }
        // Reached only when all three tables match; they are checked in the order
        // emergency_contacts, safe_events, voice_keywords, and the first mismatch is the one
        // reported.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps stay empty because the schema has no FTS shadow tables and no views; the three
    // names are the tables watched for changes.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "emergency_contacts",
        "safe_events", "voice_keywords")
  }

  public override fun clearAllTables() {
    // Clears the three entity tables by name; room_master_table is not listed, so the stored
    // identity hash survives a clear.
    super.performClear(false, "emergency_contacts", "safe_events", "voice_keywords")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(SafetyDao::class, SafetyDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    // No auto-migrations are declared, so a version change with no manual migration falls to the
    // destructive fallback set in RoomDatabaseInstance.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun safetyDao(): SafetyDao = _safetyDao.value
}
