#!/usr/bin/env python3
"""Recomputes the compiler's exclude list in pom.xml: every first-commit file that does not compile yet.

Compiles src/main/java and stubs/src/main/java with javac (classpath from Maven), leaves out each file
javac reports an error in, and repeats until the rest compiles; then the same for src/test/java (testExcludes). With --write
it also comments out in web.xml each servlet and filter whose class is not built yet (and back in once it is).
Run from the project root:
    python3 scripts/update-excludes.py [--write] [--out DIR]   (--out keeps the classes in DIR)
"""
import os, re, shutil, subprocess, sys, tempfile

ROOTS = ["src/main/java", "stubs/src/main/java"]
cp_file = "target/classpath.txt"
if not os.path.exists(cp_file):
    subprocess.run(["mvn", "-B", "-q", "dependency:build-classpath", "-Dmdep.outputFile=" + cp_file], check=True)
cp = open(cp_file).read().strip()
out = os.path.abspath(sys.argv[sys.argv.index("--out") + 1] if "--out" in sys.argv else tempfile.mkdtemp())
os.makedirs(out, exist_ok=True)


def leave_out(files, classpath, out):
    """Compiles files, leaving out each one javac reports an error in, until the rest compiles."""
    excluded = set()
    err = re.compile(r"^(\S+\.java):\d+: error:", re.M)
    while True:
        shutil.rmtree(os.path.join(out, "classes"), ignore_errors=True)
        todo = [f for f in files if f not in excluded]
        with open(os.path.join(out, "files"), "w") as fh:
            fh.write("\n".join(todo))
        p = subprocess.run(["javac", "--release", "8", "-encoding", "UTF-8", "-nowarn", "-proc:none", "-Xmaxerrs", "100000",
                            "-cp", classpath, "-d", os.path.join(out, "classes"), "@" + os.path.join(out, "files")],
                           capture_output=True, text=True)
        bad = set(os.path.normpath(m) for m in err.findall(p.stdout + p.stderr)) - excluded
        if p.returncode == 0 or not todo:
            return excluded
        if not bad:
            sys.exit(p.stdout + p.stderr)
        for b in sorted(b for b in bad if b.startswith("stubs/")):
            print("warning: stand-in does not compile: " + b, file=sys.stderr)
        excluded |= bad
        print("left out %d more (%d in all)" % (len(bad), len(excluded)), file=sys.stderr)


def java_files(roots):
    return sorted(os.path.join(d, f) for r in roots for d, _, fs in os.walk(r) for f in fs if f.endswith(".java"))


files = java_files(ROOTS)
excluded = leave_out(files, cp, out)
tests = java_files(["src/test/java"])
test_out = out + "/test"
os.makedirs(test_out, exist_ok=True)
test_excluded = leave_out(tests, cp + os.pathsep + os.path.join(out, "classes"), test_out)
rel = sorted(os.path.relpath(f, f.split("/java/")[0] + "/java") for f in excluded)
print("%d of %d files compile; %d left out" % (len(files) - len(rel), len(files), len(rel)), file=sys.stderr)
if "--write" in sys.argv:
    pom = open("pom.xml").read()
    body = "".join("            <exclude>%s</exclude>\n" % r for r in rel)
    pom = re.sub(r"(<!--EXCLUDES-->\n).*?(          </excludes>)", lambda m: m.group(1) + body + m.group(2), pom, flags=re.S)
    body = "".join("            <testExclude>%s</testExclude>\n" % os.path.relpath(f, "src/test/java") for f in sorted(test_excluded))
    pom = re.sub(r"(<!--TESTEXCLUDES-->\n).*?(          </testExcludes>)", lambda m: m.group(1) + body + m.group(2), pom, flags=re.S)
    open("pom.xml", "w").write(pom)
    web = "src/main/webapp/WEB-INF/web.xml"
    lines, mark = open(web).read().split("\n"), "<!-- not built yet: "
    kinds = r"(servlet|filter)(?:-mapping)?"
    built = {}
    for l in lines:
        m = re.search(r"<(servlet|filter)><\1-name>([^<]+)</\1-name><\1-class>([^<]+)</\1-class>", l)
        if m:
            c = m.group(3)
            built[m.group(2)] = not c.startswith("oracle.") or os.path.exists(os.path.join(out, "classes", c.replace(".", "/") + ".class"))
    for i, l in enumerate(lines):
        m = re.search(r"<%s><(?:servlet|filter)-name>([^<]+)<" % kinds, l)
        if m and m.group(2) in built:
            body = l.strip()[len(mark):-4] if l.strip().startswith(mark) else l.strip()
            lines[i] = "  " + (body if built[m.group(2)] else mark + body + " -->")
    open(web, "w").write("\n".join(lines))
else:
    print("\n".join(rel + sorted(test_excluded)))
