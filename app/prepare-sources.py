#!/usr/bin/env python3
"""Copies src/main/java into app/target/src, leaving out the paths listed in app/excluded.txt.

Files that do not compile yet stay out of the build through that one list, so work can land while the tree is
brought in. A line names a file or a folder relative to src/main/java; '#' starts a comment.
"""
import os, shutil, sys

app = os.path.dirname(os.path.abspath(__file__))
src = os.path.join(app, "..", "src", "main", "java")
out = os.path.join(app, "target", "src")

excluded = set()
with open(os.path.join(app, "excluded.txt")) as f:
    for line in f:
        line = line.split("#", 1)[0].strip().rstrip("/")
        if line:
            excluded.add(line)

shutil.rmtree(out, ignore_errors=True)
count = 0
for root, dirs, files in os.walk(src):
    rel_root = os.path.relpath(root, src)
    rel_root = "" if rel_root == "." else rel_root
    dirs[:] = [d for d in dirs if os.path.join(rel_root, d) not in excluded]
    for name in files:
        rel = os.path.join(rel_root, name)
        if rel in excluded or not name.endswith((".java", ".kt")):
            continue
        os.makedirs(os.path.join(out, rel_root), exist_ok=True)
        shutil.copy2(os.path.join(root, name), os.path.join(out, rel))
        count += 1
print(f"prepare-sources: {count} files in the build, {len(excluded)} exclusion entries", file=sys.stderr)
