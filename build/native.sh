#!/usr/bin/env bash
# Compiles the native stand-ins stubs/native-lib*/NAME.c with the machine's gcc into
# target/native/libNAME.so; the tests and the start name target/native as java.library.path.
set -euo pipefail
base=$1; target=$2; javahome=$3
mkdir -p "$target/native"
for src in "$base"/stubs/native-lib*/*.c; do
  gcc -shared -fPIC -O2 -I"$javahome/include" -I"$javahome/include/linux" \
    -o "$target/native/lib$(basename "$src" .c).so" "$src"
done
