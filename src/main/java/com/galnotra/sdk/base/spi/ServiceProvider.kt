/*
 * Pairs a service with the class that ServiceManager files it under.
 */
package com.galnotra.sdk.base.spi

class ServiceProvider<T>(val clazz: Class<T>, val service: T)
