package com.qy.kktv.home.d;

/**
 * Self-built channels were reloaded. Carries no data.
 */
public class UpdateSelfBuild {
}
