/*
 * Three public fields (an id, a path and a type number) and no methods; the capitalized names are
 * used as they stand.
 */
package com.lantatix.login.hadia.model;

public class DownloadLinks {
    public int Id;
    public String Path;
    public int Type;
}
