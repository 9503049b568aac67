// build-support/android.groovy - run by gmavenplus-plugin (goal execute, bound to generate-sources; that
// goal resolves test-scope dependencies, and later mojos of the same build reuse the resolved artifacts):
// 1. unpacks every dependency of type aar into target/aars/ and points that artifact at its classes.jar
//    (plus libs/*.jar) with an "added to class path" handler: kotlinc, javac and surefire then see it;
// 2. drops .kotlin_module files of Kotlin 2.x libraries that kotlinc 1.7 cannot parse (target/kotlin-compat);
// 3. merges the AAR manifests into target/AndroidManifest.xml;
// 4. runs Debian's aapt (android.aaptVersion=1) or aapt2 (=2) once against framework-res.apk (API 29):
//    target/resources.ap_, R.java for the app package (+ full copies for android.extraRPackages) and R.txt;
//    then R.java for every AAR package from its own R.txt (ids from the app's R.txt);
// 5. writes com/android/tools/test_config.properties into target/test-classes (Robolectric's build-system
//    API: merged manifest, resource apk, package; binary resources mode) and target/test-classpath.txt.
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.ArtifactHandler

// pom <properties>, overridable with -Dname=value
Properties props = new Properties(); props.putAll(project.properties); props.putAll(session.userProperties)
File target = new File(project.build.directory)
File aarsDir = new File(target, 'aars')
String appPackage = props['android.package']
String aapt = props['android.aapt'] ?: 'aapt'
String frameworkRes = props['android.frameworkRes'] ?: '/usr/share/android-framework-res/framework-res.apk'
List<String> extraPackages = ((props['android.extraRPackages'] ?: '') as String).split(/[,:\s]+/).findAll { it } as List
File manifest = new File(project.basedir, props['android.manifest'] ?: 'src/main/AndroidManifest.xml')
File appRes = new File(project.basedir, props['android.resDir'] ?: 'src/main/res')
File assets = new File(project.basedir, props['android.assetsDir'] ?: 'src/main/assets')

// an ArtifactHandler like the AAR's but "added to class path": project.get*ClasspathElements(),
// kotlin-maven-plugin, maven-compiler-plugin and surefire then take artifact.file
def onClasspath = { ArtifactHandler orig ->
    [getExtension: { orig.extension }, getDirectory: { orig.directory }, getClassifier: { orig.classifier },
     getPackaging: { orig.packaging }, isIncludesDependencies: { false }, getLanguage: { 'java' },
     isAddedToClasspath: { true }] as ArtifactHandler
}

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { ZipEntry e ->
            File out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath + File.separator)) {
                throw new IllegalStateException("unsafe entry ${e.name} in ${zip}")
            }
            if (e.directory) { out.mkdirs() }
            else { out.parentFile.mkdirs(); zf.getInputStream(e).withStream { i -> out.withOutputStream { o -> o << i } } }
        }
    }
}

// Kotlin 1.7 (the last with the synthetic-views plugin) reads .kotlin_module files of metadata up to
// 1.9 only with -Xskip-metadata-version-check, and crashes on those of Kotlin 2.x (e.g. in
// com.google.testparameterinjector, which Robolectric 4.18 brings). Such module files only map Kotlin
// top-level functions; drop them from a copy of the jar (classes stay usable). android-all (190 MB,
// metadata 1.9) is left alone.
List<Integer> kotlinModuleMax = ((props['android.kotlinModuleMaxVersion'] ?: '1.9') as String).tokenize('.')*.toInteger()
def tooNewKotlinModule = { byte[] bytes ->
    def din = new DataInputStream(new ByteArrayInputStream(bytes))
    int n = din.readInt(); List<Integer> v = (0..<n).collect { din.readInt() }
    v.size() >= 2 && (v[0] <=> kotlinModuleMax[0] ?: v[1] <=> kotlinModuleMax[1]) > 0
}
// returns the entries dropped; writes the stripped jar to 'out' (may be the same file)
def stripNewKotlinModules = { File jar, File out ->
    List<String> drop = []
    File tmp = new File(out.path + '.tmp')
    new ZipFile(jar).withCloseable { zf ->
        zf.entries().findAll { !it.directory && it.name ==~ /META-INF\/.*\.kotlin_module/ }.each { e ->
            if (tooNewKotlinModule(zf.getInputStream(e).bytes)) drop << e.name
        }
        if (drop) {
            out.parentFile.mkdirs()
            new java.util.zip.ZipOutputStream(tmp.newOutputStream()).withCloseable { zos ->
                zf.entries().each { e ->
                    if (e.name in drop) return
                    zos.putNextEntry(new ZipEntry(e.name))
                    if (!e.directory) zos << zf.getInputStream(e)
                    zos.closeEntry()
                }
            }
        }
    }
    if (drop) { out.delete(); tmp.renameTo(out) }
    drop
}
File compatDir = new File(target, 'kotlin-compat')
project.artifacts.findAll { it.type == 'jar' && it.file?.isFile() && it.file.length() < 50_000_000L }.each { a ->
    File copy = new File(compatDir, a.file.name)
    File marker = new File(compatDir, a.file.name + '.checked')
    if (!marker.isFile() || marker.text != a.file.absolutePath) {
        compatDir.mkdirs(); copy.delete()
        def dropped = stripNewKotlinModules(a.file, copy)
        if (dropped) log.info("android: ${a.artifactId}: dropped ${dropped} (Kotlin metadata too new for kotlinc ${project.properties['kotlin.version']})")
        marker.text = a.file.absolutePath
    }
    if (copy.isFile()) a.file = copy
}

List<File> libResDirs = []
List<File> libManifests = []
Map<String, Set<String>> libRSymbols = new LinkedHashMap<>()   // package -> "int attr foo" lines of its R.txt
Set<String> fullRPackages = new LinkedHashSet<>(extraPackages)  // packages that get a full copy of R
List<String> unpacked = []
// project.artifacts is in resolution order (a library before its dependencies), which is also the
// overlay order aapt wants after the app's own res/
List aars = project.artifacts.findAll { it.type == 'aar' }.toList()
aars.each { a ->
    File dir = new File(aarsDir, "${a.groupId}-${a.artifactId}-${a.baseVersion}")
    File stamp = new File(dir, '.unpacked')
    if (!stamp.isFile() || stamp.text != a.file.absolutePath) {
        dir.deleteDir(); dir.mkdirs(); unzip(a.file, dir)
        File classesJar = new File(dir, 'classes.jar')
        if (classesJar.isFile()) {
            def dropped = stripNewKotlinModules(classesJar, classesJar)
            if (dropped) log.info("android: ${a.artifactId}: dropped ${dropped} (Kotlin metadata too new)")
        }
        stamp.text = a.file.absolutePath
        unpacked << dir.name
    }
    File aarManifest = new File(dir, 'AndroidManifest.xml')
    if (aarManifest.isFile()) libManifests << aarManifest
    if (aarManifest.isFile()) {
        String pkg = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(aarManifest).documentElement.getAttribute('package')
        File rTxt = new File(dir, 'R.txt')
        if (!pkg) { /* nothing */ }
        else if (!rTxt.isFile()) fullRPackages << pkg            // old AAR without R.txt: give it a full R
        else if (rTxt.length() > 0) libRSymbols.computeIfAbsent(pkg, { new LinkedHashSet<String>() }).addAll(
                rTxt.readLines().findAll { it.trim() }.collect { it.split(' ', 4)[0..2].join(' ') })
    }
    File res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) libResDirs << res

    ArtifactHandler handler = onClasspath(a.artifactHandler)
    a.artifactHandler = handler
    a.file = new File(dir, 'classes.jar')
    (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: []).each { File jar ->
        def extra = new DefaultArtifact(a.groupId, "${a.artifactId}__${jar.name - '.jar'}", a.versionRange,
                a.scope, 'jar', null, handler)
        extra.file = jar
        project.artifacts.add(extra)
    }
}
log.info("android: ${aars.size()} AARs on the class path (${unpacked.size()} unpacked now)")

// ---- apklib (old android-maven-plugin format: Java sources + res, pre-AndroidX) ----
// e.g. com.viewpagerindicator:library:2.4.1:apklib. Its sources are compiled with the app, with the
// support-library imports they use rewritten to AndroidX (plus one clash with a hidden framework
// method); its res joins the overlays; its package gets a full R.
Map<String, String> supportToAndroidx = [
    'android.support.v4.view.ViewPager'              : 'androidx.viewpager.widget.ViewPager',
    'android.support.v4.view.PagerAdapter'           : 'androidx.viewpager.widget.PagerAdapter',
    'android.support.v4.view.MotionEventCompat'      : 'androidx.core.view.MotionEventCompat',
    'android.support.v4.view.ViewConfigurationCompat': 'androidx.core.view.ViewConfigurationCompat',
    'android.support.v4.view.ViewCompat'             : 'androidx.core.view.ViewCompat',
    'android.support.v4.app.Fragment'                : 'androidx.fragment.app.Fragment',
    'android.support.annotation.'                    : 'androidx.annotation.',
    // android-all is the real framework, hidden methods included: LinearLayout has a protected one
    'private boolean hasDividerBeforeChildAt('       : 'protected boolean hasDividerBeforeChildAt(',
]
project.artifacts.findAll { it.type == 'apklib' }.toList().each { a ->
    File dir = new File(target, "apklibs/${a.groupId}-${a.artifactId}-${a.baseVersion}")
    dir.deleteDir(); dir.mkdirs(); unzip(a.file, dir)
    File src = new File(dir, 'src'), gen = new File(target, "generated-sources/apklib-${a.artifactId}")
    gen.deleteDir()
    if (src.isDirectory()) {
        src.eachFileRecurse(groovy.io.FileType.FILES) { File f ->
            if (!f.name.endsWith('.java')) return
            String text = f.getText('UTF-8')
            supportToAndroidx.each { from, to -> text = text.replace(from, to) }
            File out = new File(gen, src.toPath().relativize(f.toPath()).toString())
            out.parentFile.mkdirs(); out.setText(text, 'UTF-8')
        }
        project.addCompileSourceRoot(gen.absolutePath)
    }
    File res = new File(dir, 'res')
    if (res.isDirectory()) libResDirs << res
    File m = new File(dir, 'AndroidManifest.xml')
    if (m.isFile()) {
        libManifests << m
        String pkg = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(m).documentElement.getAttribute('package')
        if (pkg) fullRPackages << pkg
    }
    log.info("android: apklib ${a.artifactId}: sources compiled from ${gen.name}, res added")
}

// ---- manifest merge (small subset of what the Gradle plugin does) ----
// The app manifest plus, from every AAR manifest: <application> children (providers such as
// PicassoProvider or FirebaseInitProvider, services, receivers, activities, meta-data) and
// <uses-permission>/<uses-feature>, unless the app already has one of that name. Relative class
// names are qualified with the library package, ${applicationId} is replaced, tools:* dropped.
File mergedManifest = new File(target, 'AndroidManifest.xml')
if ((props['android.mergeManifests'] ?: 'true') == 'true') {
    final String A = 'http://schemas.android.com/apk/res/android', T = 'http://schemas.android.com/tools'
    def dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance(); dbf.namespaceAware = true
    def elements = { org.w3c.dom.Node n -> (0..<n.childNodes.length).collect { n.childNodes.item(it) }.findAll { it instanceof org.w3c.dom.Element } }
    def qualify = { String name, String pkg -> name?.startsWith('.') ? pkg + name : (name && !name.contains('.') ? pkg + '.' + name : name) }
    def clean
    clean = { org.w3c.dom.Element e ->
        (0..<e.attributes.length).collect { e.attributes.item(it) }.each { attr ->
            if (attr.namespaceURI == T || (attr.name.startsWith('xmlns:') && attr.value == T)) e.removeAttributeNode(attr)
            else if (attr.value.contains('${applicationId}')) attr.value = attr.value.replace('${applicationId}', appPackage)
        }
        elements(e).each { clean(it) }
    }
    def doc = dbf.newDocumentBuilder().parse(manifest)
    def root = doc.documentElement
    def app = elements(root).find { it.localName == 'application' } ?: root.appendChild(doc.createElement('application'))
    Set<String> have = new HashSet<>()
    elements(app).each { have << it.localName + ' ' + qualify(it.getAttributeNS(A, 'name'), appPackage) }
    elements(root).each { have << it.localName + ' ' + it.getAttributeNS(A, 'name') }
    int added = 0
    libManifests.each { File lm ->
        def ldoc = dbf.newDocumentBuilder().parse(lm)
        String lpkg = ldoc.documentElement.getAttribute('package')
        elements(ldoc.documentElement).findAll { it.localName in ['uses-permission', 'uses-permission-sdk-23', 'uses-feature', 'permission'] }.each { e ->
            if (e.getAttributeNS(T, 'node') == 'remove' || !have.add(e.localName + ' ' + e.getAttributeNS(A, 'name'))) return
            def copy = doc.importNode(e, true); clean(copy); root.insertBefore(copy, app); added++
        }
        def lapp = elements(ldoc.documentElement).find { it.localName == 'application' }
        if (lapp == null) return
        elements(lapp).each { e ->
            if (e.getAttributeNS(T, 'node') == 'remove') return
            String name = qualify(e.getAttributeNS(A, 'name'), lpkg)
            if (!have.add(e.localName + ' ' + name)) {
                // the same component in several AARs (e.g. Firebase's ComponentDiscoveryService): merge its meta-data
                def same = elements(app).find { it.localName == e.localName && qualify(it.getAttributeNS(A, 'name'), appPackage) == name }
                Set<String> metas = elements(same).collect { it.getAttributeNS(A, 'name') } as Set
                elements(e).findAll { it.localName == 'meta-data' && metas.add(it.getAttributeNS(A, 'name')) }.each {
                    def copy = doc.importNode(it, true); clean(copy); same.appendChild(copy); added++
                }
                return
            }
            def copy = doc.importNode(e, true)
            if (name && e.localName != 'meta-data') copy.setAttributeNS(A, 'android:name', name)
            clean(copy); app.appendChild(copy); added++
        }
    }
    clean(root)
    def tf = javax.xml.transform.TransformerFactory.newInstance().newTransformer()
    tf.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, 'yes')
    mergedManifest.parentFile.mkdirs()
    tf.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(mergedManifest))
    log.info("android: merged manifest ${mergedManifest.name}: ${added} entries from ${libManifests.size()} AAR manifests")
} else {
    mergedManifest = manifest
}

// ---- aapt ----
// One aapt run makes the resource table (resources.ap_), R.java for the app package (and a full copy
// for the packages in fullRPackages, e.g. a former library module's Java code using an unqualified R),
// and R.txt. Each AAR package then gets an R.java with just the symbols of its own R.txt, valued from
// the app's R.txt (what the Android Gradle plugin does): a few KB instead of a full R per library.
// android.aaptVersion=1 (default): Debian's aapt, one 'aapt package' with -S per res dir (the app's
// first: first wins). It has no 'navigation' resource type: keep nav graphs in res/xml (@xml/...).
// android.aaptVersion=2: Debian's aapt2 (same package), 'aapt2 compile' per res dir (cached for AARs)
// + 'aapt2 link' with -R overlays (last wins: AARs dependencies-first, the app last); has res/navigation.
File genDir = new File(target, 'generated-sources/r')
File symDir = new File(target, 'r-symbols')
File symFile = new File(symDir, 'R.txt')
File apk = new File(target, 'resources.ap_')
genDir.deleteDir(); genDir.mkdirs(); symDir.mkdirs(); symFile.delete()
fullRPackages.remove(appPackage)
File cmdLog = new File(target, 'aapt-command.txt'); cmdLog.text = ''
def run = { List<String> cmd ->
    cmdLog << cmd.collect { it.contains(' ') ? "'${it}'" : it }.join(' ').replaceAll(/ (-{1,2}[A-Za-z])/, ' \\\\\n  $1') + '\n\n'
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    String out = p.inputStream.text
    int rc = p.waitFor()
    if (out.trim()) (rc == 0 ? log.&debug : log.&error)(out.trim())
    if (rc != 0) throw new IllegalStateException("${cmd[0]} failed (exit ${rc}); commands in ${cmdLog}")
}
long t0 = System.currentTimeMillis()
if ((props['android.aaptVersion'] ?: '1') == '2') {
    String aapt2 = props['android.aapt2'] ?: '/usr/lib/android-sdk/build-tools/debian/aapt2'
    File flatDir = new File(target, 'aapt2'); flatDir.mkdirs()
    List<String> overlays = []
    libResDirs.reverse().each { File res ->            // dependencies first: later -R wins
        File zip = new File(flatDir, res.parentFile.name + '.zip')
        if (!zip.isFile()) run([aapt2, 'compile', '--dir', res.absolutePath, '-o', zip.absolutePath])
        overlays += ['-R', zip.absolutePath]
    }
    if (appRes.isDirectory()) {
        File zip = new File(flatDir, 'app.zip'); zip.delete()
        run([aapt2, 'compile', '--dir', appRes.absolutePath, '-o', zip.absolutePath])
        overlays += ['-R', zip.absolutePath]
    }
    List<String> cmd = [aapt2, 'link', '-o', apk.absolutePath, '-I', frameworkRes, '--manifest', mergedManifest.absolutePath,
                        '--java', genDir.absolutePath, '--output-text-symbols', symFile.absolutePath,
                        '--auto-add-overlay', '--no-version-vectors']
    if (fullRPackages) cmd += ['--extra-packages', fullRPackages.join(':')]
    if (assets.isDirectory()) cmd += ['-A', assets.absolutePath]
    run(cmd + overlays)
} else {
    List<String> cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
                        '-M', mergedManifest.absolutePath, '-I', frameworkRes, '-J', genDir.absolutePath,
                        '--output-text-symbols', symDir.absolutePath, '-F', apk.absolutePath]
    if (appRes.isDirectory()) cmd += ['-S', appRes.absolutePath]
    libResDirs.each { cmd += ['-S', it.absolutePath] }  // consumers before their dependencies: first wins
    if (assets.isDirectory()) cmd += ['-A', assets.absolutePath]
    if (fullRPackages) cmd += ['--extra-packages', fullRPackages.join(':')]
    run(cmd)
}

Map<String, String> appSymbols = [:]    // "int attr foo" -> value
symFile.eachLine { line ->
    def parts = line.split(' ', 4)
    if (parts.length == 4) appSymbols[parts[0..2].join(' ')] = parts[3]
}
int missing = 0
libRSymbols.each { String pkg, Set<String> keys ->
    if (pkg == appPackage || pkg in fullRPackages) return
    Map<String, List<String>> byType = new TreeMap<>()
    keys.each { String key ->
        String value = appSymbols[key]
        if (value == null) { missing++; log.debug("android: ${pkg}: no ${key} in the app's R.txt"); return }
        def (javaType, resType, name) = key.split(' ')
        byType.computeIfAbsent(resType, { [] }) << "        public static final ${javaType} ${name} = ${value};".toString()
    }
    File rJava = new File(genDir, pkg.replace('.', '/') + '/R.java')
    rJava.parentFile.mkdirs()
    rJava.withWriter('UTF-8') { w ->
        w << "/* generated by build-support/android.groovy from ${pkg}'s R.txt */\npackage ${pkg};\n\npublic final class R {\n    private R() {}\n"
        byType.each { type, fields ->
            w << "    public static final class ${type} {\n        private ${type}() {}\n${fields.join('\n')}\n    }\n"
        }
        w << '}\n'
    }
}
log.info("android: aapt made ${apk.name} and R for ${appPackage} + ${fullRPackages.size()} full copies in " +
        "${System.currentTimeMillis() - t0} ms; R from R.txt for ${libRSymbols.size()} library packages" +
        (missing ? " (${missing} symbols not in the app's table, left out)" : ''))
project.addCompileSourceRoot(genDir.absolutePath)

// ---- Robolectric: build-system API properties (binary resources mode) ----
File testClasses = new File(project.build.testOutputDirectory)
File cfg = new File(testClasses, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
Properties robo = new Properties()
robo.setProperty('android_merged_manifest', mergedManifest.absolutePath)
robo.setProperty('android_resource_apk', apk.absolutePath)
robo.setProperty('android_custom_package', appPackage)
cfg.withWriter('ISO-8859-1') { robo.store(it, 'written by build-support/android.groovy') }

// the full test class path, e.g. for: java -cp "$(cat target/test-classpath.txt)" ...
new File(target, 'test-classpath.txt').text = project.testClasspathElements.join(File.pathSeparator)
