#!/bin/sh
# Stand-in for a GAP 3 installation's gap.sh: runs Debian's GAP 4 quietly with
# the CHEVIE stand-in chevie.g (beside this file) read before the script.
exec gap -q "$(dirname "$0")/chevie.g" "$@" < /dev/null 2>&1
