#!/usr/bin/env python3
"""Builds the app's resources with aapt v1 (run by Maven at generate-sources, from app/).

  python3 aapt.py [--root DIR] [--aars DIR] [--packages FILE] [--out DIR] [--no-aars] [--force] [--check]

Defaults: root = the folder above this script, aars = <root>/deps/target/aars (one folder per AAR
holding its res/ and AndroidManifest.xml), packages = <root>/deps/target/aar-packages.txt (their
manifest packages, one a line), out = <this folder>/target/generated-res.
Writes <out>/resources.ap_ and, in <out>/r-src, an R class for each AAR package with the ids of this
build and the fields that AAR's R.txt names (the app's own R.java stays in src/main/java).
--no-aars (or AAPT_NO_AARS=1) builds the app res alone, with AppCompat theme parents replaced by
framework ones (for trying the res before the AARs exist). --check compares every id of
src/main/java/com/cydevio/security/mobile/R.java with the built table.

R.java has anim = type 0x01 and attr = type 0x04, but aapt v1 wants attr first. So the work copy of
public.xml swaps the two type ids, and the built table, compiled XMLs and generated R files get the
two swapped back. The library res copies get the rewrites aapt v1 needs (<id> items, no format= on
android: attrs in styleables, the first of duplicate attrs, no framework attributes newer than the
framework apk, android:lStar as the app attr android_lStar); an app attr that a library also defines
loses its format. Quiet on success; any error ends it with a message and a non-zero exit.
"""
import argparse
import os
import re
import shutil
import struct
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.cydevio.security.mobile'
HERE = os.path.dirname(os.path.abspath(__file__))
REF_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference, dynamic attribute


class Failure(Exception):
    pass


def run(cmd):
    p = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    if p.returncode != 0:
        raise Failure('%s failed (exit %d):\n%s' % (cmd[0] + ' ' + cmd[1], p.returncode, p.stdout))
    return p.stdout


def read(path):
    with open(path, encoding='utf-8') as f:
        return f.read()


def write(path, text):
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)


def newest_mtime(paths):
    newest = 0.0
    for top in paths:
        if os.path.isfile(top):
            newest = max(newest, os.path.getmtime(top))
        for d, _, files in os.walk(top):
            newest = max(newest, os.path.getmtime(d))
            for f in files:
                newest = max(newest, os.path.getmtime(os.path.join(d, f)))
    return newest


def framework_attrs():
    out = run(['aapt', 'dump', 'resources', FRAMEWORK])
    return set(re.findall(r'android:attr/(\w+)', out))


# ---------------------------------------------------------------- source rewrites

ATTR_RE = re.compile(r'<attr\b[^>]*?/>|<attr\b[^>]*?>.*?</attr>', re.S)
STYLEABLE_RE = re.compile(r'(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)', re.S)
NAME_RE = re.compile(r'\bname="([^"]+)"')
FORMAT_RE = re.compile(r'\s+format="[^"]*"')


def fix_styleable(body, known):
    seen = set()

    def one(m):
        text = m.group(0)
        name = NAME_RE.search(text).group(1)
        if name in seen:
            return ''  # a duplicate attr in one styleable: the first one stays
        seen.add(name)
        if name.startswith('android:'):
            short = name[len('android:'):]
            if short not in known:
                # an attr newer than the framework apk: becomes an app attr of the same R field name
                fmt = 'float' if short == 'lStar' else 'reference|string|integer|boolean|color|float|dimension|fraction'
                return '<attr name="android_%s" format="%s"/>' % (short, fmt)
            head, rest = text.split('>', 1)  # format= goes from the opening tag only
            return FORMAT_RE.sub('', head) + '>' + rest
        return text

    return ATTR_RE.sub(one, body)


def rewrite_library_xml(text, is_values, known):
    # android:X="…" attributes the framework apk does not know (android:lStar on colour items)
    text = re.sub(r'\s+android:(\w+)="[^"]*"',
                  lambda m: m.group(0) if m.group(1) in known else '', text)
    if not is_values:
        return text
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<item\s+name="android:(\w+)"[^>]*?(?:/>|>.*?</item>)',
                  lambda m: m.group(0) if m.group(1) in known else '', text, flags=re.S)
    return STYLEABLE_RE.sub(lambda m: m.group(1) + fix_styleable(m.group(2), known) + m.group(3), text)


def library_attr_names(res_dirs):
    names = set()
    for res in res_dirs:
        for d in os.listdir(res):
            if not d.startswith('values'):
                continue
            for f in os.listdir(os.path.join(res, d)):
                if f.endswith('.xml'):
                    for m in re.finditer(r'<attr\s+name="([^":]+)"\s+format=', read(os.path.join(res, d, f))):
                        names.add(m.group(1))
    return names


def prepare_app_values(res, lib_attrs, no_aars):
    """Work copy of the app res: swapped type ids in public.xml, formats off attrs a library owns."""
    values = os.path.join(res, 'values')
    pub = os.path.join(values, 'public.xml')
    text = read(pub)
    type_ids = {}
    for t, i in re.findall(r'<public\s+type="(\w+)"\s+name="[^"]+"\s+id="0x([0-9a-fA-F]{8})"', text):
        type_ids.setdefault(t, (int(i, 16) >> 16) & 0xff)
    a, b = type_ids.get('anim', 0), type_ids.get('attr', 0)
    if not a or not b:
        raise Failure('public.xml must pin anim and attr')
    if b != 1:
        def swap(m):
            i = int(m.group(3), 16)
            t = (i >> 16) & 0xff
            if t in (a, b):
                i = (i & 0xff00ffff) | ((b if t == a else a) << 16)
            return '%s%s0x%08x' % (m.group(1), m.group(2), i)
        text = re.sub(r'(<public\s+type="\w+"\s+name="[^"]+"\s+)(id=")0x([0-9a-fA-F]{8})', swap, text)
        write(pub, text)
    for f in os.listdir(values):
        path = os.path.join(values, f)
        src = read(path)
        new = re.sub(r'(<attr\s+name="([^":]+)")\s+format="[^"]*"',
                     lambda m: m.group(1) if m.group(2) in lib_attrs else m.group(0), src)
        if no_aars:
            new = re.sub(r'parent="(?:@style/)?Theme\.AppCompat[\w.]*"',
                         'parent="@android:style/Theme.Material.Light.NoActionBar"', new)
        if new != src:
            write(path, new)
    return (a, b) if b != 1 else None


# ---------------------------------------------------------------- binary patching

def make_swapper(a, b):
    def swap(v):
        if (v >> 24) == 0x7f:
            t = (v >> 16) & 0xff
            if t == a:
                return (v & 0xff00ffff) | (b << 16)
            if t == b:
                return (v & 0xff00ffff) | (a << 16)
        return v
    return swap


def patch_u32(buf, off, swap):
    v = struct.unpack_from('<I', buf, off)[0]
    n = swap(v)
    if n != v:
        struct.pack_into('<I', buf, off, n)


def patch_value(buf, off, swap):
    """A Res_value at off: size u16, res0 u8, dataType u8, data u32."""
    if buf[off + 3] in REF_TYPES:
        patch_u32(buf, off + 4, swap)


def patch_package(buf, pkg, hsz, psize, a, b, swap):
    type_strings = struct.unpack_from('<I', buf, pkg + 268)[0]
    pool = pkg + type_strings
    ptype, phsz, _, count = struct.unpack_from('<HHII', buf, pool)
    if ptype != 0x0001 or max(a, b) > count:
        raise Failure('resources.arsc: unexpected type string pool')
    oa, ob = pool + phsz + 4 * (a - 1), pool + phsz + 4 * (b - 1)
    va, vb = struct.unpack_from('<I', buf, oa)[0], struct.unpack_from('<I', buf, ob)[0]
    struct.pack_into('<I', buf, oa, vb)
    struct.pack_into('<I', buf, ob, va)
    off = pkg + hsz
    while off < pkg + psize:
        ctype, chsz, csize = struct.unpack_from('<HHI', buf, off)
        if ctype in (0x0201, 0x0202):
            t = buf[off + 8]
            if t in (a, b):
                buf[off + 8] = b if t == a else a
        if ctype == 0x0201:
            flags = buf[off + 9]
            count, start = struct.unpack_from('<II', buf, off + 12)
            if flags & 0x01:
                raise Failure('resources.arsc: sparse type chunk not handled')
            for i in range(count):
                eo = struct.unpack_from('<I', buf, off + chsz + 4 * i)[0]
                if eo == 0xFFFFFFFF:
                    continue
                e = off + start + eo
                esize, eflags = struct.unpack_from('<HH', buf, e)
                if eflags & 0x0001:  # a bag: parent, count, then (name, Res_value) pairs
                    patch_u32(buf, e + 8, swap)
                    n = struct.unpack_from('<I', buf, e + 12)[0]
                    m = e + esize
                    for _ in range(n):
                        patch_u32(buf, m, swap)
                        patch_value(buf, m + 4, swap)
                        m += 12
                else:
                    patch_value(buf, e + esize, swap)
        off += csize


def patch_xml(data, swap):
    buf = bytearray(data)
    size = struct.unpack_from('<I', buf, 4)[0]
    off = struct.unpack_from('<H', buf, 2)[0]
    while off < size:
        ctype, chsz, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0180:  # resource map: the attr id of each attribute name
            for p in range(off + chsz, off + csize, 4):
                patch_u32(buf, p, swap)
        elif ctype == 0x0102:  # start element
            ext = off + chsz
            astart, asize, acount = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(acount):
                patch_value(buf, ext + astart + i * asize + 12, swap)
        elif ctype == 0x0104:  # CDATA
            patch_value(buf, off + chsz + 4, swap)
        off += csize
    return bytes(buf)


def patch_apk(apk, a, b):
    swap = make_swapper(a, b)
    tmp = apk + '.tmp'
    with zipfile.ZipFile(apk) as zin, zipfile.ZipFile(tmp, 'w') as zout:
        for info in zin.infolist():
            data = zin.read(info)
            name = info.filename
            if name == 'resources.arsc':
                buf = bytearray(data)
                patch_arsc(buf, a, b)
                data = bytes(buf)
            elif (name == 'AndroidManifest.xml' or (name.startswith('res/') and name.endswith('.xml')
                                                      and not name.startswith('res/raw'))) \
                    and data[:4] == b'\x03\x00\x08\x00':
                data = patch_xml(data, swap)
            zout.writestr(info, data)
    os.replace(tmp, apk)


def patch_arsc(buf, a, b):
    swap = make_swapper(a, b)
    typ, hsz, size = struct.unpack_from('<HHI', buf, 0)
    if typ != 0x0002:
        raise Failure('resources.arsc: not a resource table')
    off = hsz
    while off < size:
        ctype, chsz, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0200:
            patch_package(buf, off, chsz, csize, a, b, swap)
        off += csize


def swap_r_ids(text, a, b):
    pat = re.compile(r'\b0x7f(%02x|%02x)([0-9a-fA-F]{4})\b' % (a, b))
    return pat.sub(lambda m: '0x7f%02x%s' % (b if int(m.group(1), 16) == a else a, m.group(2)), text)


def parse_r(text):
    """[(class, [(type, name, value)])] of an aapt R.java, in its order."""
    text = re.sub(r'/\*.*?\*/', '', text, flags=re.S)
    classes = []
    for m in re.finditer(r'public static final class (\w+)\s*\{|public static final (int(?:\[\])?) (\w+)\s*=\s*([^;]+);', text):
        if m.group(1):
            classes.append((m.group(1), []))
        else:
            classes[-1][1].append((m.group(2), m.group(3), ' '.join(m.group(4).split())))
    return classes


def library_symbols(aars):
    """package -> {(class, name)} from the R.txt of each AAR (None: an AAR of it has no R.txt)."""
    symbols = {}
    for name in sorted(os.listdir(aars)):
        manifest = os.path.join(aars, name, 'AndroidManifest.xml')
        if not os.path.isfile(manifest):
            continue
        m = re.search(r'\bpackage\s*=\s*"([^"]+)"', read(manifest))
        if not m:
            continue
        r_txt = os.path.join(aars, name, 'R.txt')
        if not os.path.isfile(r_txt):
            symbols[m.group(1)] = None
            continue
        if symbols.get(m.group(1), set()) is not None:
            found = set(tuple(l.split()[1:3]) for l in read(r_txt).splitlines() if l.strip())
            symbols[m.group(1)] = symbols.get(m.group(1), set()) | found
    return symbols


def write_library_r(r_src, classes, package, wanted):
    """R.java of a library package: the fields its R.txt names (all when it has none)."""
    lines = ['/* Written by app/aapt.py from the ids aapt gave this build. */',
             'package %s;' % package, '', 'public final class R {', '    private R() {}']
    for cls, fields in classes:
        keep = [f for f in fields if wanted is None or (cls, f[1]) in wanted]
        if keep:
            lines.append('    public static final class %s {' % cls)
            lines += ['        public static final %s %s = %s;' % f for f in keep]
            lines.append('    }')
    lines.append('}')
    d = os.path.join(r_src, package.replace('.', '/'))
    os.makedirs(d, exist_ok=True)
    write(os.path.join(d, 'R.java'), '\n'.join(lines) + '\n')


def app_extra_fields(root, classes):
    """[(class, field)] aapt gave the app's own res (src/main/res) that src R.java lacks: unpinned additions."""
    have, cls = set(), None
    for line in read(os.path.join(root, 'src/main/java', APP_PACKAGE.replace('.', '/'), 'R.java')).splitlines():
        m = re.match(r'\s*public static final class (\w+)', line)
        cls = m.group(1) if m else cls
        m = re.match(r'\s*public static final int(?:\[\])? (\w+)\s*=', line)
        if m:
            have.add((cls, m.group(1)))
    own, res = set(), os.path.join(root, 'src/main/res')
    for d in os.listdir(res):
        kind = d.split('-')[0]
        for f in os.listdir(os.path.join(res, d)):
            text = read(os.path.join(res, d, f)) if f.endswith('.xml') else ''
            own |= set(('id', n) for n in re.findall(r'@\+id/(\w+)', text))
            if kind != 'values':
                own.add((kind, f.split('.')[0]))
                continue
            for k, n in re.findall(r'<([\w-]+)\s+name="([^":]+)"', text):
                k = {'declare-styleable': 'styleable', 'string-array': 'array', 'integer-array': 'array'}.get(k, k)
                own.add((k, n.replace('.', '_')))
            own |= set((k, n) for n, k in re.findall(r'<item\s+name="(\w+)"\s+type="(\w+)"', text))
            own |= set((k, n) for k, n in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text))
    return [(c, f) for c, fields in classes for f in fields if (c, f[1]) not in have
            and ((c, f[1]) in own or (c == 'styleable' and (c, f[1].split('_')[0]) in own))]


def add_extra_fields(root, extra_file):
    """Adds the kept extra fields to the build copy of R.java (app/target/src), once per copy."""
    copy = os.path.join(HERE, 'target', 'src', APP_PACKAGE.replace('.', '/'), 'R.java')
    if not os.path.isfile(copy) or not os.path.isfile(extra_file):
        return
    text = read(copy)
    if '/* unpinned */' in text:
        return
    for line in read(extra_file).splitlines():
        cls, decl = line.split(' ', 1)
        head = re.search(r'public static final class %s \{\n' % cls, text)
        decl = '        /* unpinned */ public static final %s;\n' % decl
        text = text[:head.end()] + decl + text[head.end():] if head else \
            text.rstrip()[:-1] + '    public static final class %s {\n%s    }\n}\n' % (cls, decl)
    write(copy, text)


# ---------------------------------------------------------------- check

def check_ids(root, apk):
    r_java = os.path.join(root, 'src/main/java', APP_PACKAGE.replace('.', '/'), 'R.java')
    want, cls = {}, None
    for line in read(r_java).splitlines():
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            cls = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+) = (\d+);', line)
        if m and cls != 'styleable':
            want[(cls, m.group(1))] = int(m.group(2))
    got = {}
    for i, t, n in re.findall(r'spec resource 0x([0-9a-f]{8}) [\w.]+:(\w+)/([\w.]+):', run(['aapt', 'dump', 'resources', apk])):
        got[(t, n.replace('.', '_'))] = int(i, 16)
    bad = ['%s/%s: R.java 0x%08x, built %s' % (t, n, v, '0x%08x' % got[(t, n)] if (t, n) in got else 'missing')
           for (t, n), v in sorted(want.items()) if got.get((t, n)) != v]
    if bad:
        raise Failure('%d of %d R.java ids differ:\n  %s' % (len(bad), len(want), '\n  '.join(bad)))
    return len(want)


# ---------------------------------------------------------------- main

def main():
    ap = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    ap.add_argument('--root', default=os.path.dirname(HERE))
    ap.add_argument('--aars')
    ap.add_argument('--packages')
    ap.add_argument('--out', default=os.path.join(HERE, 'target', 'generated-res'))
    ap.add_argument('--no-aars', action='store_true', default=os.environ.get('AAPT_NO_AARS') == '1')
    ap.add_argument('--force', action='store_true')
    ap.add_argument('--check', action='store_true')
    args = ap.parse_args()
    root = os.path.abspath(args.root)
    aars = os.path.abspath(args.aars or os.path.join(root, 'deps/target/aars'))
    packages = os.path.abspath(args.packages or os.path.join(root, 'deps/target/aar-packages.txt'))
    out = os.path.abspath(args.out)
    manifest = os.path.join(root, 'src/main/AndroidManifest.xml')
    app_res = os.path.join(root, 'src/main/res')
    assets = os.path.join(root, 'src/main/assets')
    apk = os.path.join(out, 'resources.ap_')
    r_src = os.path.join(out, 'r-src')
    stamp = os.path.join(out, '.stamp')
    mode = 'no-aars' if args.no_aars else 'aars'

    if not shutil.which('aapt') or not os.path.isfile(FRAMEWORK):
        raise Failure('needs Debian\'s aapt and android-framework-res (apt-get install aapt android-framework-res)')
    for p in (manifest, app_res):
        if not os.path.exists(p):
            raise Failure('missing ' + p)
    if not args.no_aars:
        for p in (aars, packages):
            if not os.path.exists(p):
                raise Failure('missing %s (build the deps module first, or use --no-aars)' % p)

    inputs = [manifest, app_res, assets, os.path.abspath(__file__)] + ([] if args.no_aars else [aars, packages])
    if not args.force and os.path.isfile(stamp) and os.path.isfile(apk) and os.path.isdir(r_src) \
            and read(stamp) == mode \
            and os.path.getmtime(stamp) > newest_mtime([p for p in inputs if os.path.exists(p)]):
        if args.check:
            check_ids(root, apk)
        add_extra_fields(root, os.path.join(out, 'r-extra.txt'))
        return

    known = framework_attrs()
    work = os.path.join(out, 'work')
    for d in (work, r_src):
        shutil.rmtree(d, ignore_errors=True)
    if os.path.exists(stamp):
        os.remove(stamp)
    os.makedirs(work)
    os.makedirs(r_src)

    lib_res, extra = [], []
    if not args.no_aars:
        for name in sorted(os.listdir(aars)):
            res = os.path.join(aars, name, 'res')
            if not os.path.isdir(res) or not os.listdir(res):
                continue
            dst = os.path.join(work, 'lib', name)
            shutil.copytree(res, dst)
            for d, _, files in os.walk(dst):
                is_values = os.path.basename(d).startswith('values')
                for f in files:
                    if f.endswith('.xml'):
                        path = os.path.join(d, f)
                        text = read(path)
                        new = rewrite_library_xml(text, is_values, known)
                        if new != text:
                            write(path, new)
            lib_res.append(dst)
        for line in read(packages).split():
            if line and line != APP_PACKAGE and line not in extra:
                extra.append(line)

    res = os.path.join(work, 'app')
    shutil.copytree(app_res, res)
    swapped = prepare_app_values(res, library_attr_names(lib_res), args.no_aars)

    # the framework apk (API 29) lacks some manifest attributes (dataExtractionRules, API 31):
    # aapt gets a copy without them; the source manifest keeps them.
    work_manifest = os.path.join(work, 'AndroidManifest.xml')
    write(work_manifest, re.sub(r'\s+android:(\w+)="[^"]*"',
                                lambda m: m.group(0) if m.group(1) in known else '', read(manifest)))

    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', work_manifest, '-S', res]
    for d in lib_res:
        cmd += ['-S', d]
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '--custom-package', APP_PACKAGE]
    cmd += ['-J', r_src, '-F', apk]
    try:
        run(cmd)
    except Failure as e:  # name the app's own files in the message, not their work copies
        raise Failure(str(e).replace(res + os.sep, app_res + os.sep).replace(work_manifest, manifest))

    app_r = os.path.join(r_src, APP_PACKAGE.replace('.', '/'), 'R.java')
    if not os.path.isfile(app_r):
        raise Failure('aapt wrote no ' + app_r)
    r_text = read(app_r)
    os.remove(app_r)  # the app's R.java is the one in src/main/java
    if swapped:
        patch_apk(apk, *swapped)
        r_text = swap_r_ids(r_text, *swapped)
    classes = parse_r(r_text)
    symbols = library_symbols(aars) if extra else {}
    for package in extra:
        write_library_r(r_src, classes, package, symbols.get(package))
    write(os.path.join(out, 'r-extra.txt'), ''.join('%s %s %s = %s\n' % (c, f[0], f[1], f[2])
                                                    for c, f in app_extra_fields(root, classes)))
    shutil.rmtree(work)
    if args.check:
        check_ids(root, apk)
    add_extra_fields(root, os.path.join(out, 'r-extra.txt'))
    write(stamp, mode)


if __name__ == '__main__':
    try:
        main()
    except Failure as e:
        sys.stderr.write('aapt.py: %s\n' % e)
        sys.exit(1)
