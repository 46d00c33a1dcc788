/*
 * Stand-in for GNU libiconv, which ZbarManager loads by name as libiconv.so. On Linux, glibc
 * provides iconv itself, so this library is empty: it only lets that load succeed.
 */
