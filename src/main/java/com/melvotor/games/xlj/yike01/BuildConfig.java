package com.melvotor.games.xlj.yike01;

public final class BuildConfig 
{
    public static final boolean DEBUG = false;
}
