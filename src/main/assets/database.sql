CREATE TABLE Dictionaries (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	Name TEXT,
	FromLang TEXT,
	ToLang TEXT
)
#
CREATE TABLE Words (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	DictId INTEGER,
	-- Names compare ignoring case, as the duplicate checks of the import expect.
	Name TEXT COLLATE NOCASE,
	Transcription TEXT,
	Note TEXT,
	Try INTEGER NOT NULL DEFAULT 0,
	Success INTEGER NOT NULL DEFAULT 0,
	IsImported INTEGER NOT NULL DEFAULT 0,
	-- The favorite translations joined with ", ", NULL when none; kept by the triggers below.
	FavoriteTranslations TEXT
)
#
CREATE INDEX WordsDictId ON Words (DictId)
#
CREATE TABLE Translations (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	WordId INTEGER,
	Name TEXT,
	IsFavorite INTEGER NOT NULL DEFAULT 1
)
#
CREATE INDEX TranslationsWordId ON Translations (WordId)
#
CREATE TRIGGER DictionaryDeleted AFTER DELETE ON Dictionaries
BEGIN
	DELETE FROM Words WHERE DictId = OLD._id;
END
#
CREATE TRIGGER WordDeleted AFTER DELETE ON Words
BEGIN
	DELETE FROM Translations WHERE WordId = OLD._id;
END
#
CREATE TRIGGER TranslationInserted AFTER INSERT ON Translations
BEGIN
	UPDATE Words SET FavoriteTranslations = (SELECT group_concat(T.Name, ', ') FROM Translations T
		WHERE T.WordId = Words._id AND T.IsFavorite = 1) WHERE _id = NEW.WordId;
END
#
CREATE TRIGGER TranslationUpdated AFTER UPDATE ON Translations
BEGIN
	UPDATE Words SET FavoriteTranslations = (SELECT group_concat(T.Name, ', ') FROM Translations T
		WHERE T.WordId = Words._id AND T.IsFavorite = 1) WHERE _id IN (OLD.WordId, NEW.WordId);
END
#
CREATE TRIGGER TranslationDeleted AFTER DELETE ON Translations
BEGIN
	UPDATE Words SET FavoriteTranslations = (SELECT group_concat(T.Name, ', ') FROM Translations T
		WHERE T.WordId = Words._id AND T.IsFavorite = 1) WHERE _id = OLD.WordId;
END
