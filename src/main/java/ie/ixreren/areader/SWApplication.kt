/*
 * Declares the app's application class as a bare subclass of the reader library's Application.
 */
package ie.ixreren.areader

class SWApplication : com.velrotor.reader.Application()
