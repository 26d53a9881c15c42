package com.wcc.common;

/**
 * Marks classes whose members must keep their names in a shrunk build (e.g. JavaScript bridges).
 */
public interface SafeProguard {
}
