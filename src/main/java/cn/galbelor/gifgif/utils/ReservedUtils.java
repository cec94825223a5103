/*
 * Empty class with no members or behaviour.
 */
package cn.galbelor.gifgif.utils;

public class ReservedUtils {
}
