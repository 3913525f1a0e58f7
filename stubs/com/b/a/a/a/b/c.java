package com.b.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * Stands in for Universal-Image-Loader's Md5FileNameGenerator (1.9.5) under its shortened name:
 * the served class itself.
 */
public class c extends Md5FileNameGenerator {
}
