package files

/** Base of the file helpers: they list and match paths through java.nio.file. */
abstract class FileOps
