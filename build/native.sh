#!/usr/bin/env bash
# Compiles the native stand-in stubs/native-lib2/native-lib2.c with the machine's gcc into
# target/native/libnative-lib2.so; the tests and the start name target/native as java.library.path.
set -euo pipefail
base=$1; target=$2; javahome=$3
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$javahome/include" -I"$javahome/include/linux" \
  -o "$target/native/libnative-lib2.so" "$base/stubs/native-lib2/native-lib2.c"
