#!/usr/bin/env python3
"""Computes the dependency closure that deps/pom.xml declares, from the libraries' own POMs.

Plain Maven resolution fails on these libraries (androidx exact ranges such as [1.7.0], and KMP roots
whose jar does not exist), so the closure is computed once here and written out explicitly:
a KMP root is replaced by its -android / -jvm artifact, and the highest version of each artifact wins.
POMs are fetched with Maven itself (type pom, all exclusions) into the local repository, round by round.

Usage: python3 deps/closure.py [--xml] ROOTS.txt   (ROOTS.txt: one group:artifact:version a line)
Output: group:artifact:version:type (type jar or aar), sorted; with --xml, the <dependency> elements
for deps/pom.xml (Kotlin's own artifacts at ${kotlin.version}).
"""
import os
import re
import subprocess
import sys
import tempfile
import xml.etree.ElementTree as ET

REPO = os.path.expanduser(os.environ.get("M2_REPO", "~/.m2/repository"))
# Declared by the app/stubs modules, never by deps.
SKIP = {("junit", "junit"), ("org.hamcrest", "hamcrest-core"), ("org.hamcrest", "hamcrest-library"),
        ("org.hamcrest", "hamcrest"), ("org.robolectric", "android-all")}
EXCL = "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"


def pom_path(g, a, v):
    return os.path.join(REPO, g.replace(".", "/"), a, v, "%s-%s.pom" % (a, v))


def fetch(coords):
    """Lets Maven download the POMs of coords (and their parents and BOMs) in one run."""
    deps = "".join("<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>"
                   "<type>pom</type>%s</dependency>" % (g, a, v, EXCL) for g, a, v in coords)
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, "pom.xml"), "w") as f:
            f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                    "<groupId>closure</groupId><artifactId>closure</artifactId><version>1</version>"
                    "<dependencies>%s</dependencies></project>" % deps)
        r = subprocess.run(["mvn", "-B", "-q", "dependency:resolve"], cwd=d, stdout=subprocess.PIPE,
                           stderr=subprocess.STDOUT, text=True)
        if r.returncode:
            sys.stderr.write(r.stdout[-4000:])


def strip(tree):
    for e in tree.iter():
        if isinstance(e.tag, str) and "}" in e.tag:
            e.tag = e.tag.split("}", 1)[1]
    return tree


def text(e, tag, default=None):
    c = e.find(tag)
    return c.text.strip() if c is not None and c.text else default


_models = {}


def model(g, a, v):
    """Properties, managed versions, packaging and raw dependencies of a POM and its parents."""
    key = (g, a, v)
    if key in _models:
        return _models[key]
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        return None
    root = strip(ET.parse(p)).getroot()
    props, managed = {}, {}
    parent = root.find("parent")
    if parent is not None:
        pm = model(text(parent, "groupId"), text(parent, "artifactId"), text(parent, "version"))
        if pm:
            props.update(pm["props"])
            managed.update(pm["managed"])
    props.update({"project.groupId": g, "project.artifactId": a, "project.version": v,
                  "pom.version": v, "version": v, "project.parent.version": v if parent is None
                  else text(parent, "version")})
    pe = root.find("properties")
    if pe is not None:
        for c in pe:
            if isinstance(c.tag, str):
                props[c.tag] = (c.text or "").strip()

    def sub(s):
        for _ in range(5):
            s2 = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
            if s2 == s:
                break
            s = s2
        return s

    for d in root.findall("dependencyManagement/dependencies/dependency"):
        dg, da, dv = sub(text(d, "groupId", "")), sub(text(d, "artifactId", "")), sub(text(d, "version", ""))
        if text(d, "scope") == "import":
            bm = model(dg, da, dv)
            if bm:
                for k, val in bm["managed"].items():
                    managed.setdefault(k, val)
        else:
            managed[(dg, da)] = dv
    # A POM written by Gradle lists its version constraints (aligned modules) as dependencyManagement.
    constraints = [(sub(text(d, "groupId", "")), sub(text(d, "artifactId", "")), sub(text(d, "version", "")))
                   for d in root.findall("dependencyManagement/dependencies/dependency")]
    deps = []
    for d in root.findall("dependencies/dependency"):
        if text(d, "scope", "compile") not in ("compile", "runtime") or text(d, "optional") == "true":
            continue
        dg, da = sub(text(d, "groupId", "")), sub(text(d, "artifactId", ""))
        dv = sub(text(d, "version", "") or managed.get((dg, da), ""))
        deps.append((dg, da, re.sub(r"^\[([^,\]]+)\]$", r"\1", dv)))
    gradle = "published-with-gradle-metadata" in open(p).read()
    m = {"props": props, "managed": managed, "deps": deps, "constraints": constraints if gradle else [],
         "packaging": sub(text(root, "packaging", "jar")), "gradle": gradle}
    _models[key] = m
    return m


def vkey(v):
    return [(0, int(x), "") if x.isdigit() else (-1, 0, x) for x in re.split(r"[.\-]", v)]


def closure(roots):
    tried = set()
    while True:
        best, missing, work, floor = {}, set(), [], {}

        def see(g, a, v):
            if (g, a) in floor and (not v or vkey(floor[(g, a)]) > vkey(v)):
                v = floor[(g, a)]
            if (g, a) not in SKIP and v and ((g, a) not in best or vkey(v) > vkey(best[(g, a)])):
                best[(g, a)] = v
                work.append((g, a, v))

        for g, a, v in roots:
            see(g, a, v)
        while work:
            g, a, v = work.pop()
            if best[(g, a)] != v:
                continue  # a higher version was seen meanwhile
            m = model(g, a, v)
            if m is None:
                missing.add((g, a, v))
                continue
            for cg, ca, cv in m["constraints"]:
                cv = re.sub(r"^\[([^,\]]+)\]$", r"\1", cv)
                if cv and ((cg, ca) not in floor or vkey(cv) > vkey(floor[(cg, ca)])):
                    floor[(cg, ca)] = cv
                    if (cg, ca) in best:
                        see(cg, ca, cv)
            for dep in m["deps"]:
                see(*dep)
        missing = {c for c in missing if best[c[:2]] == c[2]}
        if not missing or missing <= tried:
            break
        sys.stderr.write("fetching %d POMs\n" % len(missing - tried))
        fetch(sorted(missing - tried))
        tried |= missing
    out = []
    for (g, a), v in sorted(best.items()):
        m = model(g, a, v)
        if m is None:
            sys.stderr.write("NOT SERVED: %s:%s:%s\n" % (g, a, v))
            continue
        # A KMP root only points at its platform artifact; it has no file of its own (nor has a pom-only one).
        kmp_root = m["gradle"] and any(dg == g and da in (a + "-android", a + "-jvm") for dg, da, _ in m["deps"])
        if kmp_root or m["packaging"] == "pom":
            continue
        out.append("%s:%s:%s:%s" % (g, a, v, "aar" if m["packaging"] == "aar" else "jar"))
    return out


def xml(line):
    g, a, v, t = line.split(":")
    return ("<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>%s%s</dependency>"
            % (g, a, "${kotlin.version}" if g == "org.jetbrains.kotlin" else v,
               "<type>aar</type>" if t == "aar" else "", EXCL))


if __name__ == "__main__":
    args = [x for x in sys.argv[1:] if x != "--xml"]
    roots = [tuple(l.split("#")[0].strip().split(":")[:3]) for l in open(args[0]) if l.split("#")[0].strip()]
    lines = closure(roots)
    print("\n".join(map(xml, lines) if "--xml" in sys.argv else lines))
