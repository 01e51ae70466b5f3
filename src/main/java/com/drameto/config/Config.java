/*
 * Declares no fields or methods, so it holds no settings and does nothing.
 */
package com.drameto.config;

public class Config {
}
