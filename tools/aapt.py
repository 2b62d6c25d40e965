#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the aars that Maven copied to target/aars, edits their
resources so Debian's aapt v1 accepts them, runs aapt to make R and the resource package, puts
each aar's classes in target/classes and writes Robolectric's test_config.properties."""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
AARS = os.path.join(TARGET, 'aars')
UNPACKED = os.path.join(TARGET, 'aar')
CLASSES = os.path.join(TARGET, 'classes')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
R_PACKAGE = 'fr.drarinex.wiflix'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def patch_resources(res):
    for path in glob.glob(os.path.join(res, '**', '*.xml'), recursive=True):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', new)
        else:
            new = text.replace('"@id/', '"@+id/')
        if new != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(new)


def main():
    os.makedirs(UNPACKED, exist_ok=True)
    os.makedirs(CLASSES, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(AARS, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(UNPACKED, name)
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        os.remove(aar)
        if os.path.isdir(os.path.join(out, 'res')):
            patch_resources(os.path.join(out, 'res'))
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(CLASSES, [n for n in z.namelist() if not n.startswith('META-INF/')])

    res_dirs, packages = [], []
    for out in sorted(glob.glob(os.path.join(UNPACKED, '*'))):
        if os.path.isdir(os.path.join(out, 'res')):
            res_dirs.append(os.path.join(out, 'res'))
        rtxt = os.path.join(out, 'R.txt')
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
                pkg = re.search(r'package="([^"]+)"', f.read()).group(1)
            if pkg not in packages:
                packages.append(pkg)

    gen = os.path.join(TARGET, 'generated-sources', 'r')
    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(TARGET, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', MANIFEST, '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for res in res_dirs:
        cmd += ['-S', res]
    cmd += ['-I', FRAMEWORK, '--custom-package', R_PACKAGE, '--extra-packages', ':'.join(packages),
            '-J', gen, '-F', apk]
    subprocess.run(cmd, check=True)

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (MANIFEST, apk, R_PACKAGE))


if __name__ == '__main__':
    sys.exit(main())
