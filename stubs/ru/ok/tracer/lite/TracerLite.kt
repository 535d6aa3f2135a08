// Stand-in for OK Tracer's lite client (ru.ok.tracer), the crash reporter that an SDK keeps for
// itself. It is not the real service: it only names the library whose reports it carries.
package ru.ok.tracer.lite

public class TracerLite(public val libraryPackageName: String)
