#!/usr/bin/env python3
"""Unpacks the AARs that maven-dependency-plugin copied (repository layout) for the deps jar and for aapt.

For each AAR: target/aars/<artifactId>/ gets its res/, assets/, AndroidManifest.xml and R.txt (what aapt and
the app's R generation read); its classes.jar and libs/*.jar are merged into target/classes, so the deps jar
carries them (signatures, MANIFEST.MF and module-info.class left out; META-INF/*.kotlin_module kept, since
top-level Kotlin functions need them; META-INF/services files of several jars are joined).
target/aar-packages.txt lists the manifest package of every AAR, one a line.
Two AARs with one artifactId (androidx.core:core, androidx.test:core): the first in group order keeps the
plain name, the next is named <groupId>.<artifactId>.

Usage: unpack_aars.py AAR_DIR TARGET_DIR
"""
import io
import os
import re
import shutil
import sys
import zipfile

KEEP = ("res/", "assets/")
KEEP_FILES = ("AndroidManifest.xml", "R.txt")
SKIP = re.compile(r"(^|/)module-info\.class$|^META-INF/(MANIFEST\.MF|[^/]+\.(SF|DSA|RSA|EC))$", re.I)


def aars(aar_dir):
    """(groupId, artifactId, path) of each AAR under a repository-layout folder."""
    found = []
    for d, _, files in os.walk(aar_dir):
        for f in files:
            if f.endswith(".aar"):
                rel = os.path.relpath(d, aar_dir).split(os.sep)  # group/parts/artifactId/version
                found.append((".".join(rel[:-2]), rel[-2], os.path.join(d, f)))
    return sorted(found)


def merge_jar(data, classes, services, origin, coord, clashes):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for e in jar.infolist():
            name = e.filename
            if e.is_dir() or SKIP.search(name):
                continue
            if name.startswith("META-INF/services/"):
                services.setdefault(name, []).extend(
                    l for l in jar.read(e).decode().splitlines() if l.strip() and l not in services.get(name, []))
                continue
            out = os.path.join(classes, name)
            if name in origin:
                if name.endswith(".class") and origin[name] != coord:
                    clashes.append("%s (%s, %s)" % (name, origin[name], coord))
                continue
            origin[name] = coord
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(jar.read(e))


def main(aar_dir, target):
    classes = os.path.join(target, "classes")
    out_root = os.path.join(target, "aars")
    shutil.rmtree(out_root, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    names, packages, services, origin, clashes = set(), [], {}, {}, []
    for group, artifact, path in aars(aar_dir):
        name = artifact if artifact not in names else "%s.%s" % (group, artifact)
        names.add(name)
        dest = os.path.join(out_root, name)
        os.makedirs(dest)
        with zipfile.ZipFile(path) as aar:
            for e in aar.infolist():
                n = e.filename
                if e.is_dir():
                    continue
                if n.startswith(KEEP) or n in KEEP_FILES:
                    aar.extract(e, dest)
                elif n == "classes.jar" or re.match(r"^libs/[^/]+\.jar$", n):
                    merge_jar(aar.read(e), classes, services, origin, "%s:%s" % (group, artifact), clashes)
        manifest = os.path.join(dest, "AndroidManifest.xml")
        m = re.search(r'\bpackage\s*=\s*"([^"]+)"', open(manifest, encoding="utf-8").read()) \
            if os.path.exists(manifest) else None
        if m and m.group(1) not in packages:
            packages.append(m.group(1))
    for name, lines in services.items():
        out = os.path.join(classes, name)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, "w") as f:
            f.write("\n".join(lines) + "\n")
    with open(os.path.join(target, "aar-packages.txt"), "w") as f:
        f.write("".join(p + "\n" for p in packages))
    for c in clashes:
        print("[unpack_aars] class in two AARs, first kept: " + c)
    print("[unpack_aars] %d AARs -> %s, %d packages" % (len(names), out_root, len(packages)))


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])
