// Build step run by gmavenplus at `initialize` (see pom.xml):
//  1. copies src/main/java (less the paths in build-support/excluded-sources.txt) to target/main-src,
//     and only its .kt files to target/kapt-src, which kapt reads (kapt must not see the hand-kept Dagger copies);
//  2. unpacks each AAR dependency once and puts its classes.jar on the class path;
//  3. runs Debian's aapt over the app's and the libraries' resources: R classes and target/resources.ap_;
//  4. writes target/merged/AndroidManifest.xml (the app's manifest plus the libraries' activities and Firebase's provider and registrars) for Robolectric.
import groovy.ant.AntBuilder
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def ant = new AntBuilder()
ant.project.buildListeners.each { it.messageOutputLevel = 1 }

// 1. sources
def excluded = []
def exFile = new File(base, 'build-support/excluded-sources.txt')
if (exFile.exists()) excluded = exFile.readLines()*.trim().findAll { it && !it.startsWith('#') }
def mainSrc = new File(target, 'main-src'), kaptSrc = new File(target, 'kapt-src')
[mainSrc, kaptSrc].each { ant.delete(dir: it, quiet: true) }
def srcRoot = new File(base, 'src/main/java')
def rootPath = srcRoot.toPath()
srcRoot.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = rootPath.relativize(f.toPath()).toString().replace('\\', '/')
    if (excluded.any { rel == it || rel.startsWith(it.endsWith('/') ? it : it + '/') }) return
    def dest = new File(mainSrc, rel); dest.parentFile.mkdirs(); dest.bytes = f.bytes
    if (rel.endsWith('.kt')) { def k = new File(kaptSrc, rel); k.parentFile.mkdirs(); k.bytes = f.bytes }
}
// kapt reads only target/kapt-src; the compile source roots (target/main-src and R) are added after it,
// at process-sources, by the pom's add-sources execution.
project.compileSourceRoots.remove(srcRoot.absolutePath)
def rDir = new File(target, 'generated-sources/r')
def stubs = new File(base, 'stubs')
if (stubs.exists()) project.addTestCompileSourceRoot(stubs.absolutePath)

// 2. AARs
def aarHandler = new DefaultArtifactHandler('aar')
aarHandler.addedToClasspath = true
aarHandler.extension = 'aar'
aarHandler.language = 'java'
def libs = []   // [package, resDir, rTxt, manifest]
// AARs typed aar, and those that POMs name as jars (their classes.jar sits in .aar-repo, their .aar in the local repository)
def localRepo = session.localRepository.basedir
def aarRepo = new File(base, '.aar-repo').canonicalPath
def seen = [] as Set
project.artifacts.findAll { (it.type == 'aar' && it.file?.name?.endsWith('.aar')) || it.file?.canonicalPath?.startsWith(aarRepo) }.each { a ->
    def aarFile = a.type == 'aar' ? a.file : new File(localRepo, "${a.groupId.replace('.', '/')}/${a.artifactId}/${a.baseVersion}/${a.artifactId}-${a.baseVersion}.aar")
    def dir = new File(target, "aars/${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) ant.unzip(src: aarFile, dest: dir)
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) { ant.zip(destfile: classes, whenempty: 'create') { fileset(dir: dir, includes: 'NONE') } }
    if (a.type == 'aar') { a.file = classes; a.artifactHandler = aarHandler }
    if (!seen.add(dir.name)) return
    def mf = new File(dir, 'AndroidManifest.xml')
    def pkg = (mf.text =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null }
    libs << [pkg: pkg, res: new File(dir, 'res'), rTxt: new File(dir, 'R.txt'), manifest: mf, name: dir.name]
}

// 3. resources and R
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def framework = project.properties['android.framework']
def resApk = new File(target, 'resources.ap_')
def withRes = libs.findAll { it.pkg && it.rTxt.exists() && it.rTxt.length() > 0 }
if (manifest.exists()) {
    def fixedRoot = new File(target, 'aar-res')
    def resArgs = []
    def appRes = new File(base, 'src/main/res')
    if (appRes.exists()) resArgs += ['-S', appRes.absolutePath]
    withRes.findAll { it.res.exists() }.each { lib ->
        def out = new File(fixedRoot, lib.name)
        if (!out.exists()) {
            lib.res.eachDir { d ->
                def m = (d.name =~ /-v(\d+)/)
                if (m.find() && (m.group(1) as int) >= 30) return
                d.eachFile { f ->
                    def dest = new File(out, "${d.name}/${f.name}"); dest.parentFile.mkdirs()
                    if (f.name.endsWith('.xml')) {
                        def t = f.getText('UTF-8')
                        t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item name="$1" type="id"/>')
                        t = t.replaceAll(/<attr\s+name="android:lStar"\s*\/>/, '')
                        t = t.replaceAll(/\s+android:lStar="[^"]*"/, '')
                        dest.setText(t, 'UTF-8')
                    } else dest.bytes = f.bytes
                }
            }
        }
        resArgs += ['-S', out.absolutePath]
    }
    // 4. the merged manifest: aapt packs it into resources.ap_, where Robolectric reads it
    def activities = libs.collect { lib ->
        def t = lib.manifest.getText('UTF-8')
        (t =~ /(?s)<activity\b.*?(?:\/>|<\/activity>)/).collect { it }
    }.flatten()
    // Firebase as the manifest merger would give it: its init provider, and one discovery service
    // holding every library's component registrars.
    def texts = libs.collect { it.manifest.getText('UTF-8') }
    def firebase = texts.collect { t -> (t =~ /(?s)<provider\s+android:name="com\.google\.firebase[^>]*\/>/).collect { it } }.flatten()
    def registrars = texts.collect { t -> (t =~ /(?s)<meta-data\s+android:name="com\.google\.firebase\.components:[^>]*\/>/).collect { it } }.flatten().unique()
    if (registrars) firebase << ('<service android:name="com.google.firebase.components.ComponentDiscoveryService" android:exported="false">\n' +
        registrars.join('\n') + '\n</service>')
    def additions = (activities + firebase).join('\n').replace('${applicationId}', 'uz.vizzano.sifatnazoratchi')
    def merged = manifest.getText('UTF-8').replaceFirst(/<\/application>/, (additions + '\n</application>').replace('$', '\\$'))
    def mergedFile = new File(target, 'merged/AndroidManifest.xml'); mergedFile.parentFile.mkdirs()
    mergedFile.setText(merged, 'UTF-8')
    rDir.mkdirs()
    def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', mergedFile.absolutePath] + resArgs +
        ['-I', framework, '-J', rDir.absolutePath, '-F', resApk.absolutePath]
    def extra = withRes*.pkg.unique() - ['uz.vizzano.sifatnazoratchi']
    if (extra) cmd += ['--extra-packages', extra.join(':')]
    def proc = cmd.execute()
    def err = new StringBuffer(); proc.consumeProcessErrorStream(err); proc.consumeProcessOutputStream(new StringBuffer())
    if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)
    // R fields that a library's R.txt names and aapt didn't write (e.g. android:lStar styleables)
    withRes.groupBy { it.pkg }.each { pkg, group ->
        def rFile = new File(rDir, pkg.replace('.', '/') + '/R.java')
        if (!rFile.exists()) return
        def text = rFile.text
        def known = (text =~ /\b(\w+)\s*=/).collect { it[1] } as Set
        def add = [:].withDefault { [] }
        group.each { lib ->
            lib.rTxt.eachLine { line ->
                def p = line.split(' ', 4)
                if (p.length < 4) return
                def (kind, type, name, value) = p
                if (!known.add(name)) return
                add[type] << "        public static final ${kind} ${name} = ${kind == 'int' ? value : value.replace('{', 'new int[]{')};"
            }
        }
        add.each { type, fields ->
            def head = "public static final class ${type} {"
            text = text.contains(head) ? text.replace(head, head + '\n' + fields.join('\n')) :
                text.replaceFirst(/\}\s*$/, "    ${head}\n${fields.join('\n')}\n    }\n}\n")
        }
        rFile.text = text
    }
}
