/*
 * Adds no members, so its shape is entirely that of the entities Like.
 */
package com.lantatix.login.hadia.model;

import com.lantatix.login.hadia.entities.Like;

public class LikeResponse extends Like {
}
